// Stand-in for TapTap's cloud-save service, which can't be reached here: the archives and their files
// are kept in memory for the life of the process, and each call is reported to CloudSaveTracker.
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import java.io.File
import java.io.IOException
import java.util.UUID

object TapTapCloudSave {
    private const val FILE_UNREADABLE = 400
    private const val NOT_FOUND = 404

    private class Archive(val data: ArchiveData, val bytes: ByteArray)

    private class RequestError(val code: Int, override val message: String) : Exception(message)

    private val archives = LinkedHashMap<String, Archive>()
    private var initTracked = false

    @JvmStatic
    fun createArchive(
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback,
    ) = request("createArchive", callback, { store(UUID.randomUUID().toString(), metadata, archiveFilePath) }, callback::onArchiveCreated)

    @JvmStatic
    fun updateArchive(
        archiveUuid: String,
        metadata: ArchiveMetadata,
        archiveFilePath: String,
        archiveCoverPath: String?,
        callback: TapCloudSaveRequestCallback,
    ) = request("updateArchive", callback, {
        find(archiveUuid)
        store(archiveUuid, metadata, archiveFilePath)
    }, callback::onArchiveUpdated)

    @JvmStatic
    fun deleteArchive(archiveUuid: String, callback: TapCloudSaveRequestCallback) =
        request("deleteArchive", callback, { find(archiveUuid).data.also { archives.remove(archiveUuid) } }, callback::onArchiveDeleted)

    @JvmStatic
    fun getArchiveData(archiveUuid: String, archiveFileId: String, callback: TapCloudSaveRequestCallback) =
        request("getArchiveData", callback, {
            val archive = find(archiveUuid)
            if (archive.data.fileId != archiveFileId) {
                throw RequestError(NOT_FOUND, "file $archiveFileId is not in archive $archiveUuid")
            }
            archive.bytes
        }, callback::onArchiveDataResult)

    @JvmStatic
    fun getArchiveList(callback: TapCloudSaveRequestCallback) =
        request("getArchiveList", callback, { archives.values.map { it.data } }, callback::onArchiveListResult)

    private fun find(uuid: String): Archive = archives[uuid] ?: throw RequestError(NOT_FOUND, "no archive $uuid")

    private fun store(uuid: String, metadata: ArchiveMetadata, filePath: String): ArchiveData {
        val bytes = try {
            File(filePath).readBytes()
        } catch (e: IOException) {
            throw RequestError(FILE_UNREADABLE, "archive file can't be read: ${e.message}")
        }
        val data = ArchiveData(uuid, UUID.randomUUID().toString(), metadata.name, metadata.summary, metadata.extra, metadata.playtime)
        archives[uuid] = Archive(data, bytes)
        return data
    }

    /**
     * Unlike TapTap's real service, which answers after a round trip to its server, this stub runs
     * the work and calls the callback on the caller's thread before returning.
     */
    private fun <T> request(funcName: String, callback: TapCloudSaveRequestCallback, work: () -> T, deliver: (T) -> Unit) {
        if (!initTracked) {
            initTracked = true
            CloudSaveTracker.trackInit()
        }
        val sessionId = UUID.randomUUID().toString()
        CloudSaveTracker.trackStart(funcName, sessionId)
        val result = try {
            work()
        } catch (e: RequestError) {
            CloudSaveTracker.trackFail(funcName, sessionId, e.code, e.message)
            return callback.onRequestError(e.code, e.message)
        }
        CloudSaveTracker.trackSuccess(funcName, sessionId)
        deliver(result)
    }
}
