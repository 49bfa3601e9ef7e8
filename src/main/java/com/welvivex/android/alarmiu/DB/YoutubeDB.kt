/*
 * Builds and caches one Room database, youtube.db, for YoutubeItem rows and hands out its
 * YoutubeDAO. When the file is first created, a callback inserts ten default videos on a separate
 * thread through the cached instance. A read made straight after creation may therefore find the
 * table still empty. Queries on the main thread are allowed, and a version change drops and
 * recreates the table instead of migrating.
 */
package com.welvivex.android.alarmiu.DB

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.welvivex.android.alarmiu.YoutubeItem

@Database(entities = [YoutubeItem::class],version =2 ,exportSchema = false)
abstract class YoutubeDB : RoomDatabase() {

    abstract fun youtubeDAO(): YoutubeDAO

    companion object {
        private var instance: YoutubeDB? = null

        fun getInstance(context: Context): YoutubeDB? {
            if (instance == null) {
                synchronized(YoutubeDB::class) {
                    instance = Room.databaseBuilder(
                        context,
                        YoutubeDB::class.java,
                        "youtube.db"
                    ).allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .addCallback(object : RoomDatabase.Callback() {
                            // This runs only when Room creates a new database file, not on later
                            // opens, so the defaults go in once per file.
                            override fun onCreate(db: SupportSQLiteDatabase) {
                                super.onCreate(db)
                                // Seed the default video list once the database is first created
                                val initThread = Thread(Runnable {
                                    val list = listOf(
                                        YoutubeItem("D1PvIWdJ8xo", "[MV] IU(아이유)_Blueming(블루밍)"),
                                        YoutubeItem("R3Fwdnij49o", "[MV] IU(아이유) _ above the time(시간의 바깥)"),
                                        YoutubeItem("42Gtm4-Ax2U", "[MV] IU(아이유) _ Twenty-three(스물셋)"),
                                        YoutubeItem("f_iQRO5BdCM", "IU(아이유) _ YOU&I(너랑나) MV"),
                                        YoutubeItem("nYTFnWAWMR4", "IU (아이유) _ Good Day (좋은 날) _ MV"),
                                        YoutubeItem("0ZukHxqOA0o", "IU(아이유) _ Lost Child(미아) _ MV"),
                                        YoutubeItem("d9IxdwEFk1c", "[MV] IU(아이유) _ Palette(팔레트) (Feat. G-DRAGON)"),
                                        YoutubeItem("WPax32QsgQI", "아이유(IU) - 러브 포엠(Love Poem) FMV(뮤직비디오)"),
                                        YoutubeItem("nM0xDI5R50E", "[MV] IU(아이유) _ BBIBBI(삐삐)"),
                                        YoutubeItem("js3PTlQFakk", "[MV] IU(아이유) _ The red shoes(분홍신)")
                                    )
                                    // Room opens the file on first use, after build has returned
                                    // and instance has been assigned, so the non-null assertion
                                    // finds a value here.
                                    instance!!.youtubeDAO().insertAll(list)
                                })
                                initThread.start()
                            }
                        })
                        .build()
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
