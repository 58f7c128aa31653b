/*
 * Room data access for IrisVideo rows, offering insert, update, delete and several reads, each
 * capped or filtered.
 */
package com.draronor.discoverykit.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.draronor.discoverykit.model.IrisVideo

@Dao
interface VideoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(user: IrisVideo): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateVideos(vararg users: IrisVideo)

    /**
     * Returns how many of the given videos were removed.
     */
    @Delete
    suspend fun delete(vararg videos: IrisVideo): Int

    /**
     * Returns at most 10 rows whose idVideo is still NULL, so callers work through them in
     * batches.
     */
    @Query("SELECT * FROM IrisVideo WHERE idVideo IS NULL LIMIT 10")
    suspend fun videosNotUploaded(): List<IrisVideo>

    /**
     * Filters on the reflectionId column, not on a user column.
     */
    @Query("SELECT * FROM IrisVideo WHERE reflectionId = :id")
    suspend fun loadVideosByUserId(id: Int): List<IrisVideo>

    /**
     * Returns null when no video has this id.
     */
    @Query("SELECT * from IrisVideo where id = :id LIMIT 1")
    suspend fun loadVideoById(id: Int): IrisVideo?

    @Query("SELECT * FROM IrisVideo LIMIT :limit")
    suspend fun videos(limit: Int = 10): List<IrisVideo>

}
