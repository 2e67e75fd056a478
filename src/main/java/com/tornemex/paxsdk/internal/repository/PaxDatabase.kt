/*
 * Defines the SDK's Room database and hands out one shared instance of it. getDatabase builds the
 * file-backed database under a lock with migrations from version 1 to 4, runs DatabaseSeed in a
 * transaction to release events left in the sending state, and only then publishes INSTANCE. The
 * in-memory path builds directly, with no migrations, callback or seed. DatabaseCallback only logs
 * creation and opening.
 */
package com.tornemex.paxsdk.internal.repository

import android.content.Context
import android.database.SQLException
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.log.SdkLogger
import dao.CatalogDao
import dao.ComponentDao
import dao.EventSessionDao
import dao.DownloadInfoDao
import dao.EventInteractDao
import dao.ItemDao
import dao.ItemGroupJoinDao
import dao.LanguageDao
import dao.MediaDao
import dao.ItemGroupDao
import dao.VisualDao

internal abstract class PaxDatabase : RoomDatabase() {

    abstract fun getEventSessionDao(): EventSessionDao
    abstract fun getItemGroupDao(): ItemGroupDao
    abstract fun getCatalogDao(): CatalogDao
    abstract fun getLanguageDao(): LanguageDao
    abstract fun getItemGroupJoinDao(): ItemGroupJoinDao
    abstract fun getItemDao(): ItemDao
    abstract fun getMediaDao(): MediaDao
    abstract fun getVisualDao(): VisualDao
    abstract fun getComponentDao(): ComponentDao
    abstract fun getDownloadInfoDao(): DownloadInfoDao
    abstract fun getEventInteractDao(): EventInteractDao

    companion object {
        /**
         * Each migration catches SQLException and only logs it, so the step returns normally even
         * when a statement fails.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    db.execSQL("ALTER table apx_item ADD COLUMN isRTL INTEGER NOT NULL DEFAULT (0)")
                } catch (ex: SQLException) {
                    SdkLogger.error("Database", ex.localizedMessage ?: "There was an error migrating the data.")
                }
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // IF NOT EXISTS keeps these statements from failing on tables that already
                    // exist; the sending column of the interaction table holds the mark that
                    // DatabaseSeed clears.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `apx_event_session` (`identifier` TEXT NOT NULL, " +
                            "`name` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `solutions` BLOB NOT NULL, " +
                            "PRIMARY KEY(`identifier`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `apx_event_interact` (`sending` INTEGER NOT NULL, " +
                            "`identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `sessionEventId` TEXT, " +
                            "`createdAt` INTEGER NOT NULL, `params` BLOB NOT NULL, PRIMARY KEY(`identifier`))")
                } catch (ex: SQLException) {
                    SdkLogger.error("Database", ex.localizedMessage ?: "There was an error migrating the data.")
                }
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                try {
                    // All four statements share one try block: if the first ALTER fails, none of
                    // the later columns are added.
                    db.execSQL("ALTER table apx_item ADD COLUMN actionType TEXT")
                    db.execSQL("ALTER table apx_item ADD COLUMN actionValue TEXT")
                    db.execSQL("ALTER table apx_media ADD COLUMN width INTEGER")
                    db.execSQL("ALTER table apx_media ADD COLUMN height INTEGER")
                } catch (ex: SQLException) {
                    SdkLogger.error("Database", ex.localizedMessage ?: "There was an error migrating the data.")
                }
            }
        }

        private val DATABASE_NAME = "AdaptivePax.db"

        /**
         * Volatile so a thread that reads INSTANCE outside the lock sees the fully built, seeded
         * database once it is set.
         */
        @Volatile
        private var INSTANCE: PaxDatabase? = null

        /**
         * The inMemory flag only matters while INSTANCE is null; once any database is stored,
         * every call returns that one whatever the arguments.
         */
        fun getDatabase(context: Context, inMemory: Boolean = false): PaxDatabase {
            if(INSTANCE == null) {
                if(inMemory){
                    // This path takes no lock and skips the callback, the migrations and the seed.
                    INSTANCE = Room.inMemoryDatabaseBuilder(context, PaxDatabase::class.java).build()
                }else if (INSTANCE == null) {
                    synchronized(this) {
                        // Checked again under the lock, so two threads that both pass the outer
                        // check build only one file database.
                        if (INSTANCE == null) {
                            val database = buildDatabase(context)
                            // Seeding runs once per process, inside a transaction, right after the
                            // first build. INSTANCE is set only after it, so no caller sees an
                            // unseeded database, and a seed that throws is tried again.
                            database.runInTransaction(DatabaseSeed(database))
                            INSTANCE = database
                        }
                    }
                }
            }

            // Non-null here on every path that returns, because each branch either found INSTANCE
            // set or set it.
            return INSTANCE!!
        }

        private fun buildDatabase(context: Context): PaxDatabase {
            // Built from the application context, so a passed Activity is not held by the
            // singleton; the migrations take an older file through 1→2, 2→3 and 3→4 in turn.
            return Room.databaseBuilder(context.applicationContext, PaxDatabase::class.java, DATABASE_NAME)
                .addCallback(DatabaseCallback())
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4).build()
        }

        /**
         * Hands back the usage events that a stopped process left marked as being sent, so that
         * a later upload sends them.
         */
        private class DatabaseSeed(private val database: PaxDatabase) : Runnable {
            override fun run() {
                database.getEventInteractDao().releaseAll()
            }
        }
    }

    /**
     * Registered only on the file-backed builder; it logs and changes nothing in the database.
     */
    private class DatabaseCallback : Callback(){
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            SdkLogger.debug("Database", "Database is created")
        }

        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
            SdkLogger.debug("Database", "Database is opened")
        }
    }
}
