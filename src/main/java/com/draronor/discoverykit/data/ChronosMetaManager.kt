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
     * Builds empty metadata stamped with this device's UUID and attaches it to the reflection;
     * nothing is written to the database here.
     */
    fun new(reflection: IrisReflection): IrisChronosMetadata {
        return IrisChronosMetadata(
                null, null, null, null, null, null, null, null, 0, null,
                deviceId = deviceUuid.getDeviceUuid().toString()
        ).also {
            reflection.metadata = it
        }
    }

    suspend fun metadataFrom(reflection: IrisReflection): IrisChronosMetadata? {

        // A reflection without a chronosMetadataId yields null without querying the DAO.
        return reflection.chronosMetadataId?.let { metadataId ->
            metadataDao.loadMetadataById(metadataId)
        }
    }

    suspend fun saveMetadata(metadata: IrisChronosMetadata){
        metadataDao.updateMetadata(metadata)
    }

}
