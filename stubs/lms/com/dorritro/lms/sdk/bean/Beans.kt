package com.dorritro.lms.sdk.bean

/** Stand-in account SDK (see LMS): a call's result, [code] 2000 on success, [data] its JSON. */
class CommonBean(@JvmField val code: Int, @JvmField val data: String?)

/** Stand-in account SDK (see LMS): the signed-in user's profile; [url] is the avatar. */
class PersonInfoBean(val dorritroId: String, val userName: String, val email: String, val url: String?)
