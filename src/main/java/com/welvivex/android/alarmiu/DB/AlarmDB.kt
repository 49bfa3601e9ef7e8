/*
 * Builds and caches one Room database, alarm.db, for AlarmItem rows and hands out its AlarmDAO,
 * while Converters maps Calendar and Boolean fields to columns.
 */
package com.welvivex.android.alarmiu.DB

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.welvivex.orroid.alarmtemplate.AlarmItem

@Database(entities = [AlarmItem::class],version = 3,exportSchema = false)
@TypeConverters(Converters::class)
abstract class AlarmDB : RoomDatabase() {

    abstract fun alarmDAO(): AlarmDAO

    companion object {

        private var instance: AlarmDB? = null

        /**
         * The first call builds it from the application context, allows queries on the main
         * thread, and drops and recreates tables on a version change instead of migrating.
         */
        fun getInstance(context: Context): AlarmDB? {
            if (instance == null) {
                synchronized(AlarmDB::class) {
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        AlarmDB::class.java,
                        "alarm.db"
                    ).allowMainThreadQueries().fallbackToDestructiveMigration().build()
                }
            }
            return instance
        }

        /**
         * Only forgets the cached reference, so the next getInstance call builds the database
         * again.
         */
        fun destroyInstance() {
            instance = null
        }
    }

}
