/*
 * Room data access for ChronosMetadata rows, with insert, update and load by id, all suspending so
 * they run inside coroutines.
 */
package com.draronor.discoverykit.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.draronor.discoverykit.model.IrisChronosMetadata

@Dao
interface ChronosMetadataDao {

    /**
     * Returns the row id of the inserted row; REPLACE removes any row sharing its key first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(metadata: IrisChronosMetadata): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateMetadata(vararg metadata: IrisChronosMetadata)

    @Query("SELECT * FROM ChronosMetadata where id = :id")
    suspend fun loadMetadataById(id: Int): IrisChronosMetadata

}
