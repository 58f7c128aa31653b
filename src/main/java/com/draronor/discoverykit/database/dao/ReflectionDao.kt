/*
 * Room data access for IrisReflection rows, with insert, update and two lookups that filter on
 * different id columns.
 */
package com.draronor.discoverykit.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.draronor.discoverykit.model.IrisReflection

@Dao
interface ReflectionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(user: IrisReflection): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateReflections(vararg users: IrisReflection)

    /**
     * Filters on reflectionId rather than localId, so several rows can match; the list is empty
     * when none do.
     */
    @Query("SELECT * FROM IrisReflection where reflectionId = :id")
    suspend fun loadByUserId(id: Int): List<IrisReflection>

    /**
     * Looks up a single row by its localId key.
     */
    @Query("SELECT * FROM IrisReflection where localId = :id")
    suspend fun loadById(id: Int): IrisReflection

}
