/*
 * Wraps the UserDao obtained from AppDatabase.getInstance to store, look up, update and delete
 * IrisUser records. The DAO is fetched once in init, and every method then goes through it. The
 * insert methods build a record, insert it and reload it by the id that insertAll returns, so
 * callers get the stored row rather than their input object. Lists come back as LiveData, while
 * single lookups and writes are suspend calls.
 */
package com.draronor.discoverykit.data

import android.content.Context
import androidx.lifecycle.LiveData
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.login.IrisUserInfo
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.database.dao.UserDao
import com.draronor.discoverykit.model.AuthStatus
import com.draronor.discoverykit.model.IrisUser

class IrisUserDataManager(val context: Context) {

    /**
     * Set once in init and shared by every method.
     */
    private val userDao: UserDao

    init {
        val db = AppDatabase.getInstance(context)
        userDao = db.userDao()
    }

    fun usersInDatabase(): LiveData<List<IrisUser>> {
        return userDao.usersInDatabase()
    }

    fun usersInDatabase(mode: IrisUser.Mode): LiveData<List<IrisUser>>
    {
        return userDao.usersInDatabase(mode)
    }

    suspend fun new(username: String): IrisUser {
        val id = userDao.insertAll(IrisUser.withUsername(username))
        // The non-null assertion throws NullPointerException if no row loads for the returned id.
        return userDao.loadUserById(id)!!
    }

    suspend fun insertNew(user: IrisUser): IrisUser? {
        // Keeps only the id, names, password and platformAccess from the input; idLocal stays
        // null, and the status, video quality, lesson-code and remaining fields reset to defaults.
        val usr = IrisUser(user.userId, idLocal = null, username = user.username, firstName = user.firstName, lastName = user.lastName,
            password = user.password, authStatusdb = AuthStatus.Unknown.value, organizationId = null,
            maxVideoQuality = VideoQuality.default.value, videoQuality = VideoQuality.default.value,
            lessonCodeSetting = IrisLoginSettings.SettingAvailability.DISABLED.value, anonymisedRequired = false,
            platformAccess = user.platformAccess, mode = null, authorizationSsoKey = null, isTeachstone = null, salesArea = null)

        val id = userDao.insertAll(usr)
        return userDao.loadUserById(id)
    }

    suspend fun insertNew(user: IrisUserInfo): IrisUser? {
        // This is the same reset as the IrisUser overload, except that platformAccess is always
        // set to true.
        val usr = IrisUser(user.userId, idLocal = null, username = user.username, firstName = user.firstName, lastName = user.lastName,
            password = user.password, authStatusdb = AuthStatus.Unknown.value, organizationId = null,
            maxVideoQuality = VideoQuality.default.value, videoQuality = VideoQuality.default.value,
            lessonCodeSetting = IrisLoginSettings.SettingAvailability.DISABLED.value, anonymisedRequired = false,
            platformAccess = true, mode = null, authorizationSsoKey = null, isTeachstone = null, salesArea = null)

        val id = userDao.insertAll(usr)
        return userDao.loadUserById(id)
    }

    suspend fun userBy(username: String): IrisUser? {
        return userDao.loadUserByName(username)
    }

    suspend fun userExist(username: String): Boolean {
        return userDao.loadUserByName(username) != null
    }

    suspend fun userById(id: Long?): IrisUser? {
        // A null id returns null without querying.
        if (id != null) {
            return userDao.loadUserById(id)
        } else
            return null
    }

    suspend fun saveUser(user: IrisUser) {
        userDao.updateUsers(user)
    }

    suspend fun deleteUser(user: IrisUser): Boolean {
        // Returns true when the DAO reports at least one deleted row, so deleting an absent user
        // gives false.
        return userDao.delete(user) > 0
    }

    private fun whereSimpleById(userId: Int): String {
        // For example, userId 7 gives the string "idLocal = 7".
        return "idLocal = " + userId.toString()
    }

    private fun whereSimpleByUsername(username: String): String {
        return "username = '" + username + "'"
    }

    suspend fun usersCount(): Int {
        return userDao.usersCount()
    }
}
