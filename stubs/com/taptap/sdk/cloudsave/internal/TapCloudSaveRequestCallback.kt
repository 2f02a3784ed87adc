// Stand-in for TapTap cloud save's request callback.
package com.taptap.sdk.cloudsave.internal

import com.taptap.sdk.cloudsave.ArchiveData

/**
 * One method per cloud-save result kind, and onRequestError for failures.
 */
interface TapCloudSaveRequestCallback {
    fun onArchiveListResult(archiveList: List<ArchiveData>)

    fun onArchiveCoverResult(coverData: ByteArray)

    fun onArchiveCreated(archive: ArchiveData)

    fun onArchiveUpdated(archive: ArchiveData)

    fun onArchiveDeleted(archive: ArchiveData)

    fun onArchiveDataResult(archiveData: ByteArray)

    fun onRequestError(code: Int, message: String)
}
