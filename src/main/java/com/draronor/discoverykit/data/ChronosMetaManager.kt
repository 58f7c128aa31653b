/*
 * Creates, reads and updates chronos metadata rows through the app database's chronos metadata
 * DAO. Each row this class creates is stamped with this device's UUID. All three methods are
 * suspend functions, so they must be called from a coroutine.
 */
package com.draronor.discoverykit.data

import android.content.Context
import com.draronor.discoverykit.application.DeviceUuid
import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.database.dao.ChronosMetadataDao
import com.draronor.discoverykit.model.IrisChronosMetadata
import com.draronor.discoverykit.model.IrisReflection

class ChronosMetaManager(val context: Context) {
    private val metadataDao: ChronosMetadataDao =
        AppDatabase.getInstance(context).chronosMedatadaDao()

    private val deviceUuid = DeviceUuid(context)

    /**
     * Stores empty metadata stamped with this device's UUID and attaches it to the reflection, as
     * its chronos metadata row and its metadata.
     */
    suspend fun new(reflection: IrisReflection): IrisChronosMetadata {
        val metadata = IrisChronosMetadata(
                null, null, null, null, null, null, null, null, 0, null,
                irisAppDeviceUUID = deviceUuid.deviceUuid.toString()
        )
        // The DAO's insert result is narrowed to Int and used as the row id. The metadata built
        // above carries no id, so the returned copy is the one that holds it.
        val id = metadataDao.insertAll(metadata).toInt()
        return metadata.copy(id = id).also {
            reflection.chronosMetadataId = id
            reflection.chronosMetadata = it
            reflection.metadata = it
        }
    }

    suspend fun metadataFrom(reflection: IrisReflection): IrisChronosMetadata? {

        // Returns null without querying when the reflection has no metadata id.
        return reflection.chronosMetadataId?.let { metadataId ->
            metadataDao.loadMetadataById(metadataId)
        }
    }

    suspend fun saveMetadata(metadata: IrisChronosMetadata){
        metadataDao.updateMetadata(metadata)
    }

}
