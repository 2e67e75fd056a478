/*
 * Backs PaxDatabase with a concrete Room database that creates, drops, clears and checks thirteen
 * apx_ tables plus Room's room_master_table, and hands out one lazily built DAO for each data
 * area. Room calls createOpenHelper, and the RoomOpenHelper delegate built there runs
 * createAllTables for a new file, onValidateSchema to compare an existing file against the
 * expected layout, and onOpen on each open to turn on foreign keys and start the invalidation
 * tracker. The same thirteen table names appear in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so adding or renaming a table
 * means editing all five. Every statement is sent one of two ways: through
 * SQLiteInstrumentation.execSQL when the handle is a framework SQLiteDatabase, or through the
 * handle's own execSQL otherwise. The eleven DAO getters all pass this instance to their DAO and
 * share one lock, the database object itself.
 */
package com.tornemex.paxsdk.internal.repository;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.CatalogDao;
import dao.CatalogDao_Impl;
import dao.ComponentDao;
import dao.ComponentDao_Impl;
import dao.DownloadInfoDao;
import dao.DownloadInfoDao_Impl;
import dao.EventInteractDao;
import dao.EventInteractDao_Impl;
import dao.EventSessionDao;
import dao.EventSessionDao_Impl;
import dao.ItemDao;
import dao.ItemDao_Impl;
import dao.ItemGroupDao;
import dao.ItemGroupDao_Impl;
import dao.ItemGroupJoinDao;
import dao.ItemGroupJoinDao_Impl;
import dao.LanguageDao;
import dao.LanguageDao_Impl;
import dao.MediaDao;
import dao.MediaDao_Impl;
import dao.VisualDao;
import dao.VisualDao_Impl;

/**
 * Extends PaxDatabase only to supply schema, tracker and DAO plumbing, and adds no public state
 * beyond the cached DAOs.
 */
public final class PaxDatabase_Impl extends PaxDatabase {
  /**
   * Each DAO field starts null and is written at most once, inside the synchronized block of its
   * getter; volatile makes the unsynchronized null check in that getter see either null or a fully
   * built DAO, never a half-constructed one.
   */
  private volatile CatalogDao _catalogDao;

  private volatile LanguageDao _languageDao;

  private volatile ItemDao _itemDao;

  private volatile VisualDao _visualDao;

  private volatile ItemGroupDao _itemGroupDao;

  private volatile MediaDao _mediaDao;

  private volatile ComponentDao _componentDao;

  private volatile DownloadInfoDao _downloadInfoDao;

  private volatile EventInteractDao _eventInteractDao;

  private volatile EventSessionDao _eventSessionDao;

  private volatile ItemGroupJoinDao _itemGroupJoinDao;

  /**
   * Called by RoomDatabase during init with the builder's configuration; the returned helper owns
   * the connection, and its callback is where table creation, validation and opening happen.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the delegate is the schema version; RoomOpenHelper compares it with the
    // version stored in the file to choose between creating, migrating, or opening as is, so any
    // schema change below must come with a new number and a matching migration or destructive
    // fallback.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every statement in this class repeats this type test: a handle that is a framework
        // SQLiteDatabase goes to SQLiteInstrumentation.execSQL, any other SupportSQLiteDatabase
        // runs the statement itself. Both branches hold the same SQL text, so an edit to one
        // string has to be copied to its twin or the two paths build different schemas.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // apx_item is keyed by uuid; catalogId may be null and points at apx_catalog with ON
          // DELETE SET NULL, so deleting a catalog keeps its items but clears their catalogId. The
          // table is created before apx_catalog, which SQLite allows because foreign keys are only
          // checked when rows change.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_item` (`catalogId` TEXT, `description` TEXT, `revision` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `author` TEXT, `album` TEXT, `trackNumber` TEXT, `edition` TEXT, `tome` TEXT, `episode` TEXT, `destination` TEXT, `country` TEXT, `ratings` TEXT, `synopsis` TEXT, `season` TEXT, `director` TEXT, `isRTL` INTEGER NOT NULL, `actionType` TEXT, `actionValue` TEXT, `uuid` TEXT NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `hash` TEXT NOT NULL, `catalogIndex` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`catalogId`) REFERENCES `apx_catalog`(`catalogId`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_item` (`catalogId` TEXT, `description` TEXT, `revision` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `author` TEXT, `album` TEXT, `trackNumber` TEXT, `edition` TEXT, `tome` TEXT, `episode` TEXT, `destination` TEXT, `country` TEXT, `ratings` TEXT, `synopsis` TEXT, `season` TEXT, `director` TEXT, `isRTL` INTEGER NOT NULL, `actionType` TEXT, `actionValue` TEXT, `uuid` TEXT NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `publishDate` INTEGER NOT NULL, `hash` TEXT NOT NULL, `catalogIndex` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`uuid`), FOREIGN KEY(`catalogId`) REFERENCES `apx_catalog`(`catalogId`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // SQLite does not index child key columns by itself, so this index lets the SET NULL
          // action on catalog delete find matching items without a full scan; its name must match
          // the Index entry in onValidateSchema.
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_item_catalogId_fk` ON `apx_item` (`catalogId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_item_catalogId_fk` ON `apx_item` (`catalogId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // apx_visual is keyed by url and can hang off an item, a media row, or both, since
          // itemId and mediaId are both nullable; a delete or uuid change in either parent
          // cascades here.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_visual` (`url` TEXT NOT NULL, `category` TEXT NOT NULL, `height` INTEGER NOT NULL, `width` INTEGER NOT NULL, `size` INTEGER NOT NULL, `itemId` TEXT, `mediaId` TEXT, PRIMARY KEY(`url`), FOREIGN KEY(`itemId`) REFERENCES `apx_item`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`mediaId`) REFERENCES `apx_media`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_visual` (`url` TEXT NOT NULL, `category` TEXT NOT NULL, `height` INTEGER NOT NULL, `width` INTEGER NOT NULL, `size` INTEGER NOT NULL, `itemId` TEXT, `mediaId` TEXT, PRIMARY KEY(`url`), FOREIGN KEY(`itemId`) REFERENCES `apx_item`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`mediaId`) REFERENCES `apx_media`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Two separate single-column indexes, one per foreign key, so cascades from apx_item and
          // from apx_media can each use an index.
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_visual_itemId_fk` ON `apx_visual` (`itemId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_visual_itemId_fk` ON `apx_visual` (`itemId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_visual_mediaId_fk` ON `apx_visual` (`mediaId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_visual_mediaId_fk` ON `apx_visual` (`mediaId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // apx_catalog points at apx_language with NO ACTION on both update and delete, so while
          // foreign keys are on, deleting or rekeying a language still used by a catalog fails at
          // the end of that statement instead of touching the catalog.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_catalog` (`languageId` TEXT, `catalogId` TEXT NOT NULL, `url` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`catalogId`), FOREIGN KEY(`languageId`) REFERENCES `apx_language`(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_catalog` (`languageId` TEXT, `catalogId` TEXT NOT NULL, `url` TEXT NOT NULL, `name` TEXT, PRIMARY KEY(`catalogId`), FOREIGN KEY(`languageId`) REFERENCES `apx_language`(`code`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_catalog_languageId_fk` ON `apx_catalog` (`languageId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_catalog_languageId_fk` ON `apx_catalog` (`languageId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // apx_item_group rows are keyed by url and are deleted with their catalog (ON DELETE
          // CASCADE), unlike apx_item rows, which only lose their catalogId.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_item_group` (`url` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `category` TEXT NOT NULL, `catalogId` TEXT, PRIMARY KEY(`url`), FOREIGN KEY(`catalogId`) REFERENCES `apx_catalog`(`catalogId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_item_group` (`url` TEXT NOT NULL, `slug` TEXT NOT NULL, `name` TEXT NOT NULL, `category` TEXT NOT NULL, `catalogId` TEXT, PRIMARY KEY(`url`), FOREIGN KEY(`catalogId`) REFERENCES `apx_catalog`(`catalogId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_itemgroup_catalogId_fk` ON `apx_item_group` (`catalogId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_itemgroup_catalogId_fk` ON `apx_item_group` (`catalogId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // apx_language holds nothing but its code, which is the parent key for catalogs and both
          // media language join tables.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_language` (`code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_language` (`code` TEXT NOT NULL, PRIMARY KEY(`code`))");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // apx_media needs an owning item (itemId NOT NULL) and cascades on the item's delete and
          // uuid change; height and width are nullable here, whereas the same columns in
          // apx_visual are NOT NULL.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_media` (`downloadedAt` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `height` INTEGER, `width` INTEGER, `uuid` TEXT NOT NULL, `url` TEXT NOT NULL, `category` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `totalSize` INTEGER NOT NULL, `componentUrl` TEXT NOT NULL, `keyUrl` TEXT, `itemId` TEXT NOT NULL, `type` TEXT NOT NULL, `protection` TEXT, `encryptedKey` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`itemId`) REFERENCES `apx_item`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_media` (`downloadedAt` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `height` INTEGER, `width` INTEGER, `uuid` TEXT NOT NULL, `url` TEXT NOT NULL, `category` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `totalSize` INTEGER NOT NULL, `componentUrl` TEXT NOT NULL, `keyUrl` TEXT, `itemId` TEXT NOT NULL, `type` TEXT NOT NULL, `protection` TEXT, `encryptedKey` TEXT, PRIMARY KEY(`uuid`), FOREIGN KEY(`itemId`) REFERENCES `apx_item`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_itemId_fk` ON `apx_media` (`itemId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_media_itemId_fk` ON `apx_media` (`itemId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // The composite key (itemGroupId, itemId) allows each item-group pair only once;
          // deleting either the item or the group removes the pair, while updates to the parent
          // keys are NO ACTION.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_item_itemgroup` (`itemId` TEXT NOT NULL, `itemGroupId` TEXT NOT NULL, PRIMARY KEY(`itemGroupId`, `itemId`), FOREIGN KEY(`itemId`) REFERENCES `apx_item`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`itemGroupId`) REFERENCES `apx_item_group`(`url`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_item_itemgroup` (`itemId` TEXT NOT NULL, `itemGroupId` TEXT NOT NULL, PRIMARY KEY(`itemGroupId`, `itemId`), FOREIGN KEY(`itemId`) REFERENCES `apx_item`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`itemGroupId`) REFERENCES `apx_item_group`(`url`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // The primary key index leads with itemGroupId, so it serves lookups by group but not by
          // item alone; this extra itemId index covers the item side, for example the cascade when
          // an item is deleted.
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_itemgroup_itemId_fk` ON `apx_item_itemgroup` (`itemId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_itemgroup_itemId_fk` ON `apx_item_itemgroup` (`itemId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_itemgroup_itemgroupId_fk` ON `apx_item_itemgroup` (`itemGroupId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_itemgroup_itemgroupId_fk` ON `apx_item_itemgroup` (`itemGroupId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Links media to audio languages with key (mediaId, languageId); both parents cascade on
          // update and delete, so renaming a language code rewrites the matching rows here.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_media_audio_language` (`mediaId` TEXT NOT NULL, `languageId` TEXT NOT NULL, PRIMARY KEY(`mediaId`, `languageId`), FOREIGN KEY(`languageId`) REFERENCES `apx_language`(`code`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`mediaId`) REFERENCES `apx_media`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_media_audio_language` (`mediaId` TEXT NOT NULL, `languageId` TEXT NOT NULL, PRIMARY KEY(`mediaId`, `languageId`), FOREIGN KEY(`languageId`) REFERENCES `apx_language`(`code`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`mediaId`) REFERENCES `apx_media`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_join_audio_mediaId_fk` ON `apx_media_audio_language` (`mediaId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_media_join_audio_mediaId_fk` ON `apx_media_audio_language` (`mediaId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // The mediaId lookups can use the leading column of the primary key; this index gives
          // languageId its own access path for cascades from apx_language.
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_language_join_audio_language_fk` ON `apx_media_audio_language` (`languageId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_language_join_audio_language_fk` ON `apx_media_audio_language` (`languageId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Same shape and cascade rules as the audio join table, kept as a separate table so
          // subtitle and audio languages of one media row are stored independently.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_media_subtitle_language` (`mediaId` TEXT NOT NULL, `languageId` TEXT NOT NULL, PRIMARY KEY(`mediaId`, `languageId`), FOREIGN KEY(`languageId`) REFERENCES `apx_language`(`code`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`mediaId`) REFERENCES `apx_media`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_media_subtitle_language` (`mediaId` TEXT NOT NULL, `languageId` TEXT NOT NULL, PRIMARY KEY(`mediaId`, `languageId`), FOREIGN KEY(`languageId`) REFERENCES `apx_language`(`code`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`mediaId`) REFERENCES `apx_media`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_join_subtitle_mediaId_fk` ON `apx_media_subtitle_language` (`mediaId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_media_join_subtitle_mediaId_fk` ON `apx_media_subtitle_language` (`mediaId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // The index name index_language_join_subtitle_languaId_fk is checked letter for letter
          // in onValidateSchema, so it cannot be changed here alone.
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_language_join_subtitle_languaId_fk` ON `apx_media_subtitle_language` (`languageId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_language_join_subtitle_languaId_fk` ON `apx_media_subtitle_language` (`languageId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // downloadInfoId is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns ids that keep
          // rising and are not reused after deletes; rows vanish with their item through ON DELETE
          // CASCADE.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_download_info` (`downloadInfoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadState` INTEGER NOT NULL, `itemId` TEXT NOT NULL, `mediaCategory` TEXT NOT NULL, FOREIGN KEY(`itemId`) REFERENCES `apx_item`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_download_info` (`downloadInfoId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadState` INTEGER NOT NULL, `itemId` TEXT NOT NULL, `mediaCategory` TEXT NOT NULL, FOREIGN KEY(`itemId`) REFERENCES `apx_item`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_download_info_itemId_fk` ON `apx_download_info` (`itemId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_download_info_itemId_fk` ON `apx_download_info` (`itemId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Also AUTOINCREMENT-keyed; each component belongs to one media row and is removed when
          // that media row is deleted, while a change to the media uuid is NO ACTION here.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_component` (`componentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localPath` TEXT, `tempLocalPath` TEXT, `downloadedSize` INTEGER NOT NULL, `mediaId` TEXT NOT NULL, `downloadPath` TEXT, `extension` TEXT, `size` INTEGER NOT NULL, FOREIGN KEY(`mediaId`) REFERENCES `apx_media`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_component` (`componentId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localPath` TEXT, `tempLocalPath` TEXT, `downloadedSize` INTEGER NOT NULL, `mediaId` TEXT NOT NULL, `downloadPath` TEXT, `extension` TEXT, `size` INTEGER NOT NULL, FOREIGN KEY(`mediaId`) REFERENCES `apx_media`(`uuid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("CREATE INDEX IF NOT EXISTS `index_component_mediaId_fk` ON `apx_component` (`mediaId`)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE INDEX IF NOT EXISTS `index_component_mediaId_fk` ON `apx_component` (`mediaId`)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Stands apart from the content tables, with no foreign keys or indexes; solutions is
          // stored as a NOT NULL BLOB and identifier is the text key.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_event_session` (`identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `solutions` BLOB NOT NULL, PRIMARY KEY(`identifier`))");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_event_session` (`identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `solutions` BLOB NOT NULL, PRIMARY KEY(`identifier`))");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // sessionEventId is plain nullable text with no foreign key, so nothing in SQLite ties
          // an interaction row to an apx_event_session row; params is a NOT NULL BLOB.
          _db.execSQL("CREATE TABLE IF NOT EXISTS `apx_event_interact` (`sending` INTEGER NOT NULL, `identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `sessionEventId` TEXT, `createdAt` INTEGER NOT NULL, `params` BLOB NOT NULL, PRIMARY KEY(`identifier`))");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `apx_event_interact` (`sending` INTEGER NOT NULL, `identifier` TEXT NOT NULL, `name` TEXT NOT NULL, `sessionEventId` TEXT, `createdAt` INTEGER NOT NULL, `params` BLOB NOT NULL, PRIMARY KEY(`identifier`))");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // room_master_table is the table RoomOpenHelper reads on later opens to find the
          // identity hash this schema was created with.
          _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // INSERT OR REPLACE on the fixed id 42 keeps exactly one row; the hash written here is
          // the same string passed as the first hash argument to RoomOpenHelper, and the two must
          // stay identical or later opens will report a schema mismatch.
          _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8f77b5c26e32ae8732d83dda81e160a4')");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8f77b5c26e32ae8732d83dda81e160a4')");
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Each DROP uses IF EXISTS, so a file missing some tables is still cleared without error.
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_item`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_item`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_visual`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_visual`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_catalog`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_catalog`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_item_group`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_item_group`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_language`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_language`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_media`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_media`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_item_itemgroup`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_item_itemgroup`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_media_audio_language`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_media_audio_language`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_media_subtitle_language`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_media_subtitle_language`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_download_info`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_download_info`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_component`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_component`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_event_session`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_event_session`");
        }
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("DROP TABLE IF EXISTS `apx_event_interact`");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `apx_event_interact`");
        }
        // Callbacks hear about the destructive migration only after every table is gone;
        // mCallbacks may be null when the builder registered none, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards the creation of a new database to each registered callback in list order;
        // nothing is done when mCallbacks is null.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle in the base class field so the rest of RoomDatabase uses this
        // connection.
        mDatabase = _db;
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("PRAGMA foreign_keys = ON");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "PRAGMA foreign_keys = ON");
        }
        // Starts invalidation tracking on this connection before any callback runs, so queries a
        // callback starts are already observed.
        internalInitInvalidationTracker(_db);
        // User onOpen callbacks come last, after foreign keys and tracking are set up.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map size 26 matches the number of apx_item columns; each Column gives name, declared
        // type, NOT NULL flag, position in the primary key (0 means not in the key) and default
        // value, here always null.
        final HashMap<String, TableInfo.Column> _columnsItem = new HashMap<String, TableInfo.Column>(26);
        _columnsItem.put("catalogId", new TableInfo.Column("catalogId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // INTEGER with true for NOT NULL matches `revision` INTEGER NOT NULL above, whereas
        // catalogId, description and the other nullable TEXT columns carry false.
        _columnsItem.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("trackNumber", new TableInfo.Column("trackNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("edition", new TableInfo.Column("edition", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("tome", new TableInfo.Column("tome", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("episode", new TableInfo.Column("episode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("destination", new TableInfo.Column("destination", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("ratings", new TableInfo.Column("ratings", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("synopsis", new TableInfo.Column("synopsis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("season", new TableInfo.Column("season", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("director", new TableInfo.Column("director", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("isRTL", new TableInfo.Column("isRTL", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("actionType", new TableInfo.Column("actionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("actionValue", new TableInfo.Column("actionValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks uuid as the first and only primary key column, matching PRIMARY
        // KEY(`uuid`).
        _columnsItem.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("publishDate", new TableInfo.Column("publishDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("catalogIndex", new TableInfo.Column("catalogIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItem.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ForeignKey takes the parent table, the ON DELETE action, the ON UPDATE action, then
        // child and parent column lists; so "SET NULL", "NO ACTION" here means ON DELETE SET NULL
        // and ON UPDATE NO ACTION, as in the CREATE statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysItem = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysItem.add(new TableInfo.ForeignKey("apx_catalog", "SET NULL", "NO ACTION", Arrays.asList("catalogId"), Arrays.asList("catalogId")));
        final HashSet<TableInfo.Index> _indicesItem = new HashSet<TableInfo.Index>(1);
        // The false flag means a non-unique index; the name and column list must match
        // index_item_catalogId_fk exactly.
        _indicesItem.add(new TableInfo.Index("index_item_catalogId_fk", false, Arrays.asList("catalogId")));
        final TableInfo _infoItem = new TableInfo("apx_item", _columnsItem, _foreignKeysItem, _indicesItem);
        // TableInfo.read inspects the live file for this table's columns, foreign keys and
        // indices, so the comparison catches a file built by a different schema even when the
        // version number agrees.
        final TableInfo _existingItem = TableInfo.read(_db, "apx_item");
        if (!_infoItem.equals(_existingItem)) {
          // The failure text names the table, the entity class in parentheses, and both the
          // expected and found layouts, which is what shows up when an open fails validation.
          return new RoomOpenHelper.ValidationResult(false, "apx_item(com.tornemex.paxsdk.internal.model.entity.ItemEntity).\n"
                  + " Expected:\n" + _infoItem + "\n"
                  + " Found:\n" + _existingItem);
        }
        final HashMap<String, TableInfo.Column> _columnsVisual = new HashMap<String, TableInfo.Column>(7);
        _columnsVisual.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisual.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisual.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisual.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisual.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisual.put("itemId", new TableInfo.Column("itemId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisual.put("mediaId", new TableInfo.Column("mediaId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisual = new HashSet<TableInfo.ForeignKey>(2);
        // Both visual foreign keys cascade on delete and update, so each entry reads "CASCADE",
        // "CASCADE"; swapping the order of the two action strings would describe a different rule
        // and fail the check.
        _foreignKeysVisual.add(new TableInfo.ForeignKey("apx_item", "CASCADE", "CASCADE", Arrays.asList("itemId"), Arrays.asList("uuid")));
        _foreignKeysVisual.add(new TableInfo.ForeignKey("apx_media", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesVisual = new HashSet<TableInfo.Index>(2);
        _indicesVisual.add(new TableInfo.Index("index_visual_itemId_fk", false, Arrays.asList("itemId")));
        _indicesVisual.add(new TableInfo.Index("index_visual_mediaId_fk", false, Arrays.asList("mediaId")));
        final TableInfo _infoVisual = new TableInfo("apx_visual", _columnsVisual, _foreignKeysVisual, _indicesVisual);
        final TableInfo _existingVisual = TableInfo.read(_db, "apx_visual");
        if (!_infoVisual.equals(_existingVisual)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_visual(com.tornemex.paxsdk.internal.model.entity.VisualEntity).\n"
                  + " Expected:\n" + _infoVisual + "\n"
                  + " Found:\n" + _existingVisual);
        }
        final HashMap<String, TableInfo.Column> _columnsCatalog = new HashMap<String, TableInfo.Column>(4);
        _columnsCatalog.put("languageId", new TableInfo.Column("languageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // catalogId carries primary key position 1 while languageId and name stay nullable with
        // position 0.
        _columnsCatalog.put("catalogId", new TableInfo.Column("catalogId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalog.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCatalog.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCatalog = new HashSet<TableInfo.ForeignKey>(1);
        // "NO ACTION" for both actions matches the catalog-to-language clause; in the file the two
        // string arguments are ON DELETE then ON UPDATE.
        _foreignKeysCatalog.add(new TableInfo.ForeignKey("apx_language", "NO ACTION", "NO ACTION", Arrays.asList("languageId"), Arrays.asList("code")));
        final HashSet<TableInfo.Index> _indicesCatalog = new HashSet<TableInfo.Index>(1);
        _indicesCatalog.add(new TableInfo.Index("index_catalog_languageId_fk", false, Arrays.asList("languageId")));
        final TableInfo _infoCatalog = new TableInfo("apx_catalog", _columnsCatalog, _foreignKeysCatalog, _indicesCatalog);
        final TableInfo _existingCatalog = TableInfo.read(_db, "apx_catalog");
        if (!_infoCatalog.equals(_existingCatalog)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_catalog(com.tornemex.paxsdk.internal.model.entity.CatalogEntity).\n"
                  + " Expected:\n" + _infoCatalog + "\n"
                  + " Found:\n" + _existingCatalog);
        }
        final HashMap<String, TableInfo.Column> _columnsItemGroup = new HashMap<String, TableInfo.Column>(5);
        _columnsItemGroup.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemGroup.put("slug", new TableInfo.Column("slug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemGroup.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemGroup.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemGroup.put("catalogId", new TableInfo.Column("catalogId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemGroup = new HashSet<TableInfo.ForeignKey>(1);
        // ON DELETE CASCADE but ON UPDATE NO ACTION, matching apx_item_group's reference to
        // apx_catalog.
        _foreignKeysItemGroup.add(new TableInfo.ForeignKey("apx_catalog", "CASCADE", "NO ACTION", Arrays.asList("catalogId"), Arrays.asList("catalogId")));
        final HashSet<TableInfo.Index> _indicesItemGroup = new HashSet<TableInfo.Index>(1);
        _indicesItemGroup.add(new TableInfo.Index("index_itemgroup_catalogId_fk", false, Arrays.asList("catalogId")));
        final TableInfo _infoItemGroup = new TableInfo("apx_item_group", _columnsItemGroup, _foreignKeysItemGroup, _indicesItemGroup);
        final TableInfo _existingItemGroup = TableInfo.read(_db, "apx_item_group");
        if (!_infoItemGroup.equals(_existingItemGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_item_group(com.tornemex.paxsdk.internal.model.entity.ItemGroupEntity).\n"
                  + " Expected:\n" + _infoItemGroup + "\n"
                  + " Found:\n" + _existingItemGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsLanguage = new HashMap<String, TableInfo.Column>(1);
        _columnsLanguage.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // apx_language has no foreign keys and no indices, so empty sets are expected; any extra
        // index added to the file would make this table fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLanguage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLanguage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLanguage = new TableInfo("apx_language", _columnsLanguage, _foreignKeysLanguage, _indicesLanguage);
        final TableInfo _existingLanguage = TableInfo.read(_db, "apx_language");
        if (!_infoLanguage.equals(_existingLanguage)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_language(com.tornemex.paxsdk.internal.model.entity.LanguageEntity).\n"
                  + " Expected:\n" + _infoLanguage + "\n"
                  + " Found:\n" + _existingLanguage);
        }
        final HashMap<String, TableInfo.Column> _columnsMedia = new HashMap<String, TableInfo.Column>(15);
        _columnsMedia.put("downloadedAt", new TableInfo.Column("downloadedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // height and width are declared with false for NOT NULL, matching the nullable INTEGER
        // columns of apx_media.
        _columnsMedia.put("height", new TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("width", new TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("mimeType", new TableInfo.Column("mimeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("componentUrl", new TableInfo.Column("componentUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("keyUrl", new TableInfo.Column("keyUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("itemId", new TableInfo.Column("itemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("protection", new TableInfo.Column("protection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedia.put("encryptedKey", new TableInfo.Column("encryptedKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedia = new HashSet<TableInfo.ForeignKey>(1);
        // The media foreign key cascades both ways, so the actions read "CASCADE", "CASCADE".
        _foreignKeysMedia.add(new TableInfo.ForeignKey("apx_item", "CASCADE", "CASCADE", Arrays.asList("itemId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesMedia = new HashSet<TableInfo.Index>(1);
        _indicesMedia.add(new TableInfo.Index("index_media_itemId_fk", false, Arrays.asList("itemId")));
        final TableInfo _infoMedia = new TableInfo("apx_media", _columnsMedia, _foreignKeysMedia, _indicesMedia);
        final TableInfo _existingMedia = TableInfo.read(_db, "apx_media");
        if (!_infoMedia.equals(_existingMedia)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_media(com.tornemex.paxsdk.internal.model.entity.MediaEntity).\n"
                  + " Expected:\n" + _infoMedia + "\n"
                  + " Found:\n" + _existingMedia);
        }
        final HashMap<String, TableInfo.Column> _columnsItemItemGroup = new HashMap<String, TableInfo.Column>(2);
        // The key order follows PRIMARY KEY(`itemGroupId`, `itemId`): itemGroupId has position 1
        // and itemId position 2, even though itemId is listed first among the columns.
        _columnsItemItemGroup.put("itemId", new TableInfo.Column("itemId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemItemGroup.put("itemGroupId", new TableInfo.Column("itemGroupId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemItemGroup = new HashSet<TableInfo.ForeignKey>(2);
        // Both join foreign keys use "CASCADE" for delete and "NO ACTION" for update, matching the
        // CREATE clause for apx_item_itemgroup.
        _foreignKeysItemItemGroup.add(new TableInfo.ForeignKey("apx_item", "CASCADE", "NO ACTION", Arrays.asList("itemId"), Arrays.asList("uuid")));
        _foreignKeysItemItemGroup.add(new TableInfo.ForeignKey("apx_item_group", "CASCADE", "NO ACTION", Arrays.asList("itemGroupId"), Arrays.asList("url")));
        final HashSet<TableInfo.Index> _indicesItemItemGroup = new HashSet<TableInfo.Index>(2);
        _indicesItemItemGroup.add(new TableInfo.Index("index_itemgroup_itemId_fk", false, Arrays.asList("itemId")));
        _indicesItemItemGroup.add(new TableInfo.Index("index_itemgroup_itemgroupId_fk", false, Arrays.asList("itemGroupId")));
        final TableInfo _infoItemItemGroup = new TableInfo("apx_item_itemgroup", _columnsItemItemGroup, _foreignKeysItemItemGroup, _indicesItemItemGroup);
        final TableInfo _existingItemItemGroup = TableInfo.read(_db, "apx_item_itemgroup");
        if (!_infoItemItemGroup.equals(_existingItemItemGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_item_itemgroup(com.tornemex.paxsdk.internal.model.entity.ItemGroupItemJoinEntity).\n"
                  + " Expected:\n" + _infoItemItemGroup + "\n"
                  + " Found:\n" + _existingItemItemGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsMediaAudioLanguage = new HashMap<String, TableInfo.Column>(2);
        // Here mediaId is position 1 and languageId position 2, matching PRIMARY KEY(`mediaId`,
        // `languageId`) of the audio join table.
        _columnsMediaAudioLanguage.put("mediaId", new TableInfo.Column("mediaId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaAudioLanguage.put("languageId", new TableInfo.Column("languageId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaAudioLanguage = new HashSet<TableInfo.ForeignKey>(2);
        // Both audio join foreign keys cascade on delete and update, so a language code change
        // rewrites rows rather than failing.
        _foreignKeysMediaAudioLanguage.add(new TableInfo.ForeignKey("apx_language", "CASCADE", "CASCADE", Arrays.asList("languageId"), Arrays.asList("code")));
        _foreignKeysMediaAudioLanguage.add(new TableInfo.ForeignKey("apx_media", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesMediaAudioLanguage = new HashSet<TableInfo.Index>(2);
        _indicesMediaAudioLanguage.add(new TableInfo.Index("index_media_join_audio_mediaId_fk", false, Arrays.asList("mediaId")));
        _indicesMediaAudioLanguage.add(new TableInfo.Index("index_language_join_audio_language_fk", false, Arrays.asList("languageId")));
        final TableInfo _infoMediaAudioLanguage = new TableInfo("apx_media_audio_language", _columnsMediaAudioLanguage, _foreignKeysMediaAudioLanguage, _indicesMediaAudioLanguage);
        final TableInfo _existingMediaAudioLanguage = TableInfo.read(_db, "apx_media_audio_language");
        if (!_infoMediaAudioLanguage.equals(_existingMediaAudioLanguage)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_media_audio_language(com.tornemex.paxsdk.internal.model.entity.MediaLanguageJoinAudioEntity).\n"
                  + " Expected:\n" + _infoMediaAudioLanguage + "\n"
                  + " Found:\n" + _existingMediaAudioLanguage);
        }
        final HashMap<String, TableInfo.Column> _columnsMediaSubtitleLanguage = new HashMap<String, TableInfo.Column>(2);
        // The subtitle join table repeats the audio table's key positions; changing one without
        // the other is allowed but must be mirrored in its CREATE statement.
        _columnsMediaSubtitleLanguage.put("mediaId", new TableInfo.Column("mediaId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMediaSubtitleLanguage.put("languageId", new TableInfo.Column("languageId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaSubtitleLanguage = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysMediaSubtitleLanguage.add(new TableInfo.ForeignKey("apx_language", "CASCADE", "CASCADE", Arrays.asList("languageId"), Arrays.asList("code")));
        _foreignKeysMediaSubtitleLanguage.add(new TableInfo.ForeignKey("apx_media", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesMediaSubtitleLanguage = new HashSet<TableInfo.Index>(2);
        _indicesMediaSubtitleLanguage.add(new TableInfo.Index("index_media_join_subtitle_mediaId_fk", false, Arrays.asList("mediaId")));
        // The index name must match the CREATE INDEX statement letter for letter, including the
        // languaId spelling.
        _indicesMediaSubtitleLanguage.add(new TableInfo.Index("index_language_join_subtitle_languaId_fk", false, Arrays.asList("languageId")));
        final TableInfo _infoMediaSubtitleLanguage = new TableInfo("apx_media_subtitle_language", _columnsMediaSubtitleLanguage, _foreignKeysMediaSubtitleLanguage, _indicesMediaSubtitleLanguage);
        final TableInfo _existingMediaSubtitleLanguage = TableInfo.read(_db, "apx_media_subtitle_language");
        if (!_infoMediaSubtitleLanguage.equals(_existingMediaSubtitleLanguage)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_media_subtitle_language(com.tornemex.paxsdk.internal.model.entity.MediaLanguageJoinSubtitleEntity).\n"
                  + " Expected:\n" + _infoMediaSubtitleLanguage + "\n"
                  + " Found:\n" + _existingMediaSubtitleLanguage);
        }
        final HashMap<String, TableInfo.Column> _columnsDownloadInfo = new HashMap<String, TableInfo.Column>(4);
        // The AUTOINCREMENT key shows up as an INTEGER NOT NULL column at primary key position 1;
        // AUTOINCREMENT itself is not part of what TableInfo compares here.
        _columnsDownloadInfo.put("downloadInfoId", new TableInfo.Column("downloadInfoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadInfo.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadInfo.put("itemId", new TableInfo.Column("itemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadInfo.put("mediaCategory", new TableInfo.Column("mediaCategory", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadInfo = new HashSet<TableInfo.ForeignKey>(1);
        // Delete cascades from apx_item and updates are NO ACTION, matching the download info
        // clause.
        _foreignKeysDownloadInfo.add(new TableInfo.ForeignKey("apx_item", "CASCADE", "NO ACTION", Arrays.asList("itemId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesDownloadInfo = new HashSet<TableInfo.Index>(1);
        _indicesDownloadInfo.add(new TableInfo.Index("index_download_info_itemId_fk", false, Arrays.asList("itemId")));
        final TableInfo _infoDownloadInfo = new TableInfo("apx_download_info", _columnsDownloadInfo, _foreignKeysDownloadInfo, _indicesDownloadInfo);
        final TableInfo _existingDownloadInfo = TableInfo.read(_db, "apx_download_info");
        if (!_infoDownloadInfo.equals(_existingDownloadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_download_info(com.tornemex.paxsdk.internal.model.entity.DownloadInfoEntity).\n"
                  + " Expected:\n" + _infoDownloadInfo + "\n"
                  + " Found:\n" + _existingDownloadInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsComponent = new HashMap<String, TableInfo.Column>(8);
        _columnsComponent.put("componentId", new TableInfo.Column("componentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComponent.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComponent.put("tempLocalPath", new TableInfo.Column("tempLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComponent.put("downloadedSize", new TableInfo.Column("downloadedSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComponent.put("mediaId", new TableInfo.Column("mediaId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComponent.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComponent.put("extension", new TableInfo.Column("extension", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComponent.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysComponent = new HashSet<TableInfo.ForeignKey>(1);
        // Components cascade only on media delete; update is NO ACTION.
        _foreignKeysComponent.add(new TableInfo.ForeignKey("apx_media", "CASCADE", "NO ACTION", Arrays.asList("mediaId"), Arrays.asList("uuid")));
        final HashSet<TableInfo.Index> _indicesComponent = new HashSet<TableInfo.Index>(1);
        _indicesComponent.add(new TableInfo.Index("index_component_mediaId_fk", false, Arrays.asList("mediaId")));
        final TableInfo _infoComponent = new TableInfo("apx_component", _columnsComponent, _foreignKeysComponent, _indicesComponent);
        final TableInfo _existingComponent = TableInfo.read(_db, "apx_component");
        if (!_infoComponent.equals(_existingComponent)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_component(com.tornemex.paxsdk.internal.model.entity.ComponentEntity).\n"
                  + " Expected:\n" + _infoComponent + "\n"
                  + " Found:\n" + _existingComponent);
        }
        final HashMap<String, TableInfo.Column> _columnsSessionEvent = new HashMap<String, TableInfo.Column>(4);
        _columnsSessionEvent.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionEvent.put("startDate", new TableInfo.Column("startDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // solutions is compared as a NOT NULL BLOB column.
        _columnsSessionEvent.put("solutions", new TableInfo.Column("solutions", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSessionEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionEvent = new TableInfo("apx_event_session", _columnsSessionEvent, _foreignKeysSessionEvent, _indicesSessionEvent);
        final TableInfo _existingSessionEvent = TableInfo.read(_db, "apx_event_session");
        if (!_infoSessionEvent.equals(_existingSessionEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_event_session(com.tornemex.paxsdk.internal.model.entity.events.SessionEventEntity).\n"
                  + " Expected:\n" + _infoSessionEvent + "\n"
                  + " Found:\n" + _existingSessionEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsInteractEvent = new HashMap<String, TableInfo.Column>(6);
        _columnsInteractEvent.put("sending", new TableInfo.Column("sending", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInteractEvent.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInteractEvent.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sessionEventId is nullable and takes part in no foreign key, so the foreign key set for
        // this table stays empty.
        _columnsInteractEvent.put("sessionEventId", new TableInfo.Column("sessionEventId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInteractEvent.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInteractEvent.put("params", new TableInfo.Column("params", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInteractEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInteractEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInteractEvent = new TableInfo("apx_event_interact", _columnsInteractEvent, _foreignKeysInteractEvent, _indicesInteractEvent);
        final TableInfo _existingInteractEvent = TableInfo.read(_db, "apx_event_interact");
        if (!_infoInteractEvent.equals(_existingInteractEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "apx_event_interact(com.tornemex.paxsdk.internal.model.entity.events.InteractEventEntity).\n"
                  + " Expected:\n" + _infoInteractEvent + "\n"
                  + " Found:\n" + _existingInteractEvent);
        }
        // Reached only when all thirteen tables match; a true result with null message lets the
        // open go ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "8f77b5c26e32ae8732d83dda81e160a4", "b20b48246648e329f59429299c6926ff");
    // The support configuration takes the context and file name from the Room configuration and
    // attaches the RoomOpenHelper callback built above; a null name gives an in-memory database,
    // per SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so the helper type and its handle
    // classes decide which branch of the execSQL type test runs.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The thirteen table names must match those created in createAllTables; a table left out here
    // would not trigger invalidation when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "apx_item","apx_visual","apx_catalog","apx_item_group","apx_language","apx_media","apx_item_itemgroup","apx_media_audio_language","apx_media_subtitle_language","apx_download_info","apx_component","apx_event_session","apx_event_interact");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since deleting every row and vacuuming can take a long
    // time.
    super.assertNotMainThread();
    // A writable handle is needed for the deletes and for VACUUM.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // From LOLLIPOP on, the transaction defers foreign key checks to commit; older versions switch
    // checking off instead.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("PRAGMA foreign_keys = FALSE");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "PRAGMA foreign_keys = FALSE");
        }
      }
      // All deletes share one transaction, so a failure partway leaves every table as it was.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          // Deferral postpones foreign key checks until commit, when all thirteen tables are
          // empty, so deleting apx_item before apx_visual or apx_media cannot fail with a
          // violation along the way.
          _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "PRAGMA defer_foreign_keys = TRUE");
        }
      }
      // Deleting apx_item first also fires the declared cascades and SET NULL actions into child
      // tables; the later DELETE statements then remove whatever remains, such as visuals with no
      // item.
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_item`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_item`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_visual`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_visual`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_catalog`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_catalog`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_item_group`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_item_group`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_language`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_language`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_media`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_media`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_item_itemgroup`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_item_itemgroup`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_media_audio_language`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_media_audio_language`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_media_subtitle_language`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_media_subtitle_language`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_download_info`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_download_info`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_component`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_component`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_event_session`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_event_session`");
      }
      if (!((Object) _db instanceof SQLiteDatabase)) {
        _db.execSQL("DELETE FROM `apx_event_interact`");
      } else {
        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `apx_event_interact`");
      }
      // Without this call, endTransaction in the finally block rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is always ended and, on older devices,
      // foreign keys are turned back on.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("PRAGMA foreign_keys = TRUE");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "PRAGMA foreign_keys = TRUE");
        }
      }
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so compaction is skipped when the handle is
      // still inside one, for example when this call is nested in an outer transaction.
      if (!_db.inTransaction()) {
        if (!((Object) _db instanceof SQLiteDatabase)) {
          _db.execSQL("VACUUM");
        } else {
          SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
        }
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Every one of the eleven DAOs maps to an empty list, so none of them needs a type converter.
    _typeConvertersMap.put(ItemDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CatalogDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(LanguageDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(VisualDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ItemGroupDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(MediaDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ComponentDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(DownloadInfoDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EventInteractDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(EventSessionDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ItemGroupJoinDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  /**
   * Double-checked locking: the volatile read returns the cached DAO without locking once it
   * exists, and the second null check inside synchronized(this) stops two threads from each
   * building one.
   */
  @Override
  public ItemDao getItemDao() {
    if (_itemDao != null) {
      return _itemDao;
    } else {
      synchronized(this) {
        if(_itemDao == null) {
          // The DAO receives this database, so its queries run on this instance's connection and
          // invalidation tracker.
          _itemDao = new ItemDao_Impl(this);
        }
        return _itemDao;
      }
    }
  }

  /**
   * Same lazy, single-instance pattern as getItemDao, using the shared lock on this database.
   */
  @Override
  public MediaDao getMediaDao() {
    if (_mediaDao != null) {
      return _mediaDao;
    } else {
      synchronized(this) {
        if(_mediaDao == null) {
          _mediaDao = new MediaDao_Impl(this);
        }
        return _mediaDao;
      }
    }
  }

  /**
   * Same lazy, single-instance pattern; the component DAO is built on first call and reused
   * afterwards.
   */
  @Override
  public ComponentDao getComponentDao() {
    if (_componentDao != null) {
      return _componentDao;
    } else {
      synchronized(this) {
        if(_componentDao == null) {
          _componentDao = new ComponentDao_Impl(this);
        }
        return _componentDao;
      }
    }
  }

  /**
   * Same pattern; the visual DAO is built on first call and reused.
   */
  @Override
  public VisualDao getVisualDao() {
    if (_visualDao != null) {
      return _visualDao;
    } else {
      synchronized(this) {
        if(_visualDao == null) {
          _visualDao = new VisualDao_Impl(this);
        }
        return _visualDao;
      }
    }
  }

  /**
   * Same pattern; the item group DAO is built on first call and reused.
   */
  @Override
  public ItemGroupDao getItemGroupDao() {
    if (_itemGroupDao != null) {
      return _itemGroupDao;
    } else {
      synchronized(this) {
        if(_itemGroupDao == null) {
          _itemGroupDao = new ItemGroupDao_Impl(this);
        }
        return _itemGroupDao;
      }
    }
  }

  /**
   * Same pattern; the session event DAO is built on first call and reused.
   */
  @Override
  public EventSessionDao getEventSessionDao() {
    if (_eventSessionDao != null) {
      return _eventSessionDao;
    } else {
      synchronized(this) {
        if(_eventSessionDao == null) {
          _eventSessionDao = new EventSessionDao_Impl(this);
        }
        return _eventSessionDao;
      }
    }
  }

  /**
   * Same pattern; the catalog DAO is built on first call and reused.
   */
  @Override
  public CatalogDao getCatalogDao() {
    if (_catalogDao != null) {
      return _catalogDao;
    } else {
      synchronized(this) {
        if(_catalogDao == null) {
          _catalogDao = new CatalogDao_Impl(this);
        }
        return _catalogDao;
      }
    }
  }

  /**
   * Same pattern; the language DAO is built on first call and reused.
   */
  @Override
  public LanguageDao getLanguageDao() {
    if (_languageDao != null) {
      return _languageDao;
    } else {
      synchronized(this) {
        if(_languageDao == null) {
          _languageDao = new LanguageDao_Impl(this);
        }
        return _languageDao;
      }
    }
  }

  /**
   * Same pattern; the download info DAO is built on first call and reused.
   */
  @Override
  public DownloadInfoDao getDownloadInfoDao() {
    if (_downloadInfoDao != null) {
      return _downloadInfoDao;
    } else {
      synchronized(this) {
        if(_downloadInfoDao == null) {
          _downloadInfoDao = new DownloadInfoDao_Impl(this);
        }
        return _downloadInfoDao;
      }
    }
  }

  /**
   * Same pattern; the interaction event DAO is built on first call and reused.
   */
  @Override
  public EventInteractDao getEventInteractDao() {
    if (_eventInteractDao != null) {
      return _eventInteractDao;
    } else {
      synchronized(this) {
        if(_eventInteractDao == null) {
          _eventInteractDao = new EventInteractDao_Impl(this);
        }
        return _eventInteractDao;
      }
    }
  }

  /**
   * Same pattern; the item group join DAO is built on first call and reused. All eleven getters
   * share one lock, so building one DAO briefly blocks the first call to any other.
   */
  @Override
  public ItemGroupJoinDao getItemGroupJoinDao() {
    if (_itemGroupJoinDao != null) {
      return _itemGroupJoinDao;
    } else {
      synchronized(this) {
        if(_itemGroupJoinDao == null) {
          _itemGroupJoinDao = new ItemGroupJoinDao_Impl(this);
        }
        return _itemGroupJoinDao;
      }
    }
  }
}
