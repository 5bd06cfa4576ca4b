/*
 * Reads store-service-sdk.properties from inside the app's own APK and checks that its storeId is
 * an RSA signature over packageName followed by downloadUrl. Only after that check passes does it
 * build a StoreConfig naming the store app to target. For one fixed packageName value, the target
 * is replaced by whichever carrier store app is installed. The two static package tables are
 * shared by the lookup helpers and by isStorePackage.
 */
package com.lanrania.sdk.core.develop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.lanrania.sdk.base.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads and verifies the store configuration.
 */
class StoreConfigLoader {

    /**
     * Carrier store packages probed by findInstalledStorePackage; Set.of fixes no iteration order,
     * so the probe order is not defined.
     */
    static final Set<String> carrierStorePackages =
            Set.of("com.kt.olleh.storefront", "com.kt.olleh.istore", "android.lgt.appstore", "com.lguplus.appstore", "com.skt.skaf.A000Z00040");

    static final Map<String, String> oneStorePackages = Map.of(
            "onestore_01", "com.onestorecorp.gaa.storeapp", "onestore_02", "com.dti.folderlauncher"
    );


    /**
     * Returns the first carrier package that PackageManager reports as installed, skipping the
     * NameNotFoundException a missing package throws. If several are installed, the one returned
     * depends on the set's iteration order. When none is installed, the fixed fallback is
     * returned, and that fallback is itself a member of the set.
     */
    static String findInstalledStorePackage(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : carrierStorePackages) {
            try {
                if (pm.getPackageInfo(pkg, 0) != null) {
                    return pkg;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return "com.skt.skaf.A000Z00040";
    }

    /**
     * Lowercases the input before lookup, so "ONESTORE_02" and "onestore_02" both give
     * "com.dti.folderlauncher"; an unknown id gives null and a null value throws
     * NullPointerException.
     */
    static String resolveStorePackage(String value) {
        String key = value.toLowerCase();
        return oneStorePackages.containsKey(key) ? oneStorePackages.get(key) : null;
    }

    /**
     * Rebuilds the embedded key on every call and turns each checked failure into an unchecked
     * exception, so callers get SecurityException or IllegalArgumentException rather than a false
     * result.
     */
    private static PublicKey createPublicKey() {
        try {
            // The RSA public key is stored Base64 encoded in X.509 (SubjectPublicKeyInfo / DER) format.
            byte[] decodedKey = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCi6i/l20/NwTOZho/y+n7R6vWJD7QDcPEXAssQIZCkJ5Is7XcvYrjaxnToZMWTmP/+U0jEe1HMC1qIm3aXfmZZ/qvqlmKcnZ95gp1/5eL5V9ng947aFw8+MIuQTHDUdjKIvqWrTRNuhWYc20zo0vqLLkdxAzm37UCjBNvv19AykQIDAQAB", Base64.DEFAULT);

            KeyFactory kf = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
            return kf.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityException("Public key generation failed: RSA algorithm is not available.", e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException("Public key generation failed: The key specification is invalid.", e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Public key generation failed: Base64 decoding failed.", e);
        }
    }

    /**
     * Returns true only when the Base64-decoded signature verifies as SHA512withRSA over the bytes
     * of signedData. Every failure, including a mismatch or malformed Base64, is logged and
     * returned as false rather than thrown.
     */
    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA512withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Logger.w("ONEStore_SDK", "Verification failed: The signature does not match the signed data.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Logger.w("ONEStore_SDK", "Verification error: Signature algorithm not found. " + e.getMessage());
            return false;
        } catch (InvalidKeyException e) {
            Logger.w("ONEStore_SDK", "Verification error: Invalid public key. " + e.getMessage());
            return false;
        } catch (SignatureException e) {
            Logger.w("ONEStore_SDK", "Verification error: Signature processing failed. " + e.getMessage());
            return false;
        } catch (IllegalArgumentException e) {
            Logger.w("ONEStore_SDK", "Verification error: Base64 decoding failed. Please ensure the signature is correctly encoded.");
            return false;
        }
    }

    /**
     * Throws FileNotFoundException when the entry is absent, SecurityException when verification
     * fails, and whatever createPublicKey throws.
     */
    static StoreConfig loadStoreConfig(Context context) throws IOException {
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
        ZipEntry prefsEntry = zipFile.getEntry("store-service-sdk.properties");

        if (prefsEntry == null) {
            zipFile.close();
            throw new FileNotFoundException("Unable to find the required file for retrieving connection information.");
        }

        InputStream inputStream = zipFile.getInputStream(prefsEntry);
        Properties properties = new Properties();
        try {
            properties.load(inputStream);
        } finally {
            inputStream.close();
            zipFile.close();
        }

        final String STORE_ID = properties.getProperty("storeId");
        final String PACKAGE_NAME = properties.getProperty("packageName");
        final String DOWNLOAD_URL = properties.getProperty("downloadUrl");
        // The target comes from an installed carrier store only for this one packageName;
        // otherwise it is packageName itself. A missing packageName makes equals throw
        // NullPointerException.
        final String COUNTRY_CONFIG = PACKAGE_NAME.equals("com.skt.skaf.OA00018282") ? findInstalledStorePackage(context) : PACKAGE_NAME;

        if (PACKAGE_NAME.equals("com.skt.skaf.OA00018282")) {
            Logger.d("ONEStore_SDK", "Configuration set for Korean store: " + COUNTRY_CONFIG);
        } else {
            Logger.d("ONEStore_SDK", "Configuration set for Global store: " + COUNTRY_CONFIG);
        }

        String signedData;
        // The two values are joined with no separator: "pkg" and "url" give "pkgurl", and a
        // missing downloadUrl joins as the text null.
        signedData = PACKAGE_NAME + DOWNLOAD_URL;

        PublicKey publicKey = createPublicKey();
        // storeId holds the Base64 signature rather than a value compared directly; verification
        // runs before StoreConfig.create, so an unverified file never yields a config.
        if (!verifySignature(publicKey, signedData, STORE_ID)) {
            throw new SecurityException("Validation failed: The provided store ID is invalid.");
        }

        final String targetPkgName = COUNTRY_CONFIG;
        return StoreConfig.create(targetPkgName, PACKAGE_NAME, DOWNLOAD_URL);
    }

    /**
     * True for any carrier package or any value of oneStorePackages; the lowercase keys themselves
     * are not matched.
     */
    static boolean isStorePackage(String packageName) {
        return carrierStorePackages.contains(packageName) || oneStorePackages.containsValue(packageName);
    }
}
