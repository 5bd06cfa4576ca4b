/*
 * Stand-in for the Naver login SDK's profile reply (com.navercorp.nid.profile.data): the members
 * the SDK reads.
 */
package com.navercorp.nid.profile.data

class NidProfile(val id: String?)

class NidProfileResponse(val profile: NidProfile?)
