/*
 * Room data access for IrisUser rows, offering name and id lookups, insert, update, delete, a
 * count, and two observable lists.
 */
package com.draronor.discoverykit.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.draronor.discoverykit.model.IrisUser

@Dao
interface UserDao {
    /**
     * MATCH is SQLite's full-text search operator; the result is null when no user matches.
     */
    @Query("SELECT * FROM IrisUser where name MATCH :username")
    suspend fun loadUserByName(username: String): IrisUser?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(user: IrisUser): Long

    /**
     * Updates rows by primary key, and REPLACE resolves any constraint conflict by replacing the
     * row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateUsers(vararg users: IrisUser)

    /**
     * The LiveData re-runs the query and emits again whenever the IrisUser table changes.
     */
    @Query("SELECT * FROM IrisUser")
    fun usersInDatabase(): LiveData<List<IrisUser>>

    /**
     * A lastAccessed of 0 falls back to createdAt. For example, a user with lastAccessed 0 and
     * createdAt 500 sorts ahead of a user with lastAccessed 300.
     */
    @Query("SELECT * FROM IrisUser WHERE mode = :mode ORDER BY CASE WHEN lastAccessed = 0 THEN createdAt ELSE lastAccessed END DESC")
    fun usersInDatabase(mode: IrisUser.Mode): LiveData<List<IrisUser>>

    /**
     * Returns the number of rows removed, 0 if the user was not stored.
     */
    @Delete
    suspend fun delete(user: IrisUser): Int

    @Query("SELECT * FROM IrisUser where idLocal = :id")
    suspend fun loadUserById(id: Long): IrisUser?

    @Query("SELECT COUNT(*) FROM IrisUser")
    suspend fun usersCount(): Int
}
