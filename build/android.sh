#!/usr/bin/env bash
# Android part of the build, run by Maven (build/aars): unpacks the AARs that maven-dependency-plugin
# copied, and links the SDK's resources with theirs, by Debian's aapt, into R classes and the
# resource table that Robolectric loads.
set -euo pipefail
out=$1
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
# The SDK's own R packages (the code imports R from each of them).
sdk_packages=com.fenvozo.auth.ui:com.fenvozo.auth.twitter:com.fenvozo.auth.google:com.fenvozo.iap.onestore:com.fenvozo.push.firebase:com.fenvozo.view
# R classes that the first commit holds already, with their own ids.
given_packages=" androidx.recyclerview "

for aar in "$out"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -f "$dir/classes.jar" ] || [ "$aar" -nt "$dir/classes.jar" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar" classes.jar AndroidManifest.xml res)
    # aapt2's forms that aapt does not read: <id/> items, and formats given again to android: attributes;
    # android:lStar is newer than Debian's framework-res, so it becomes a plain attribute of that field name.
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
  fi
done

# build/sdk copies src/main/java here afresh, less the files that stay out of the build.
rm -rf "$out/src-main"

res_args=(-S src/main/res)
packages=$sdk_packages
for dir in "$out"/aar/*/; do
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$given_packages" in *" $package "*) ;; *) packages+=":$package" ;; esac
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
  -J "$out/generated-sources/r" --extra-packages "$packages" -F "$out/resources.ap_"
