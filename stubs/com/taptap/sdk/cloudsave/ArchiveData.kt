// Stand-in for TapTap cloud save's stored archive.
package com.taptap.sdk.cloudsave

class ArchiveData(
    val uuid: String,
    val fileId: String,
    val name: String,
    val summary: String,
    val extra: String,
    val playtime: Int,
)
