/*
 * Stores reflections through the app database's reflection and user DAOs and passes their Chronos
 * metadata to ChronosMetaManager. new inserts a compressing row, reads it back by its generated id
 * and attaches it to the video. saveReflection updates the row before saving metadata.
 * reflectionFromVideo reloads a reflection with its user and metadata.
 */
package com.draronor.discoverykit.data

import android.content.Context

import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

/**
 * Class to handle data associated to reflections
 */
class IrisReflectionDataManager(val context: Context) {

    private val reflectionDao = AppDatabase.getInstance(context).reflectionDao()
    private val userDao = AppDatabase.getInstance(context).userDao()
    private val chronosMetaManager = ChronosMetaManager(context)

    suspend fun new(video: IrisVideo? = null): IrisReflection {
        // Created as compressing and linked to the video's id
        val reflection = IrisReflection(null, video?.id, null, null, null, null, null, true)
        // insertAll returns the generated row id, which is narrowed to Int for loadById.
        val id = reflectionDao.insertAll(reflection)
        // The row is read back so the returned object carries the database-assigned id instead of
        // the null passed in.
        val irisReflection = reflectionDao.loadById(id.toInt())
        video?.reflection = irisReflection
        // Throws if the reload finds no row for the new id.
        return irisReflection!!
    }

    suspend fun saveReflection(reflection: IrisReflection) {
        reflectionDao.updateReflections(reflection)
        reflection.chronosMetadata?.apply {
            chronosMetaManager.saveMetadata(this)
        }
    }

    suspend fun reflectionFromVideo(irisVideo: IrisVideo): IrisReflection? {
        val reflectionId = irisVideo.reflectionId
        if (reflectionId != null) {
            val reflection = reflectionDao.loadById(reflectionId)?.apply {
                // The user stays null when userId is null; otherwise the id is widened to Long for
                // the user lookup.
                user = userId?.let { userDao.loadUserById(it.toLong()) }
            }
            irisVideo.reflection = reflection
            val chronosMetadata = reflection?.let { chronosMetaManager.metadataFrom(it) }
            reflection?.let { it.chronosMetadata = chronosMetadata }
            reflection?.apply {
                // A metadata value already on the reflection is kept; the Chronos metadata only
                // fills it when it is empty.
                if (metadata == null) {
                    metadata = chronosMetadata
                }
            }
            return reflection
        }
        return null
    }

    suspend fun reflectionsFromUser(user: IrisUser): List<IrisReflection> {
        // Throws if the user has no local id.
        return reflectionDao.loadByUserId(user.idLocal!!)
    }

}
