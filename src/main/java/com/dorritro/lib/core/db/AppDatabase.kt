package com.dorritro.lib.core.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.blankj.utilcode.util.Utils
import com.dorritro.lib.core.db.entity.BTCoreEntity
import com.dorritro.lib.core.db.entity.FileEntity
import com.dorritro.lib.core.db.entity.MonitorReportEntity
import com.dorritro.lib.core.db.entity.ReportEntity
import com.dorritro.lib.core.db.entity.VoltageDayEntity
import com.dorritro.lib.core.db.entity.VoltageEntity
import com.dorritro.lib.core.db.entity.VoltageHourEntity
import com.dorritro.lib.core.db.entity.VoltageMinuteEntity

/**
 * The app's Room database: reports, monitor reports, voltage logs and their roll-ups, and
 * downloaded firmware. AppDatabase_Impl is its hand-kept generated implementation. Its DAOs block,
 * and Room refuses them on the main thread.
 */
@Database(
    entities = [ReportEntity::class, MonitorReportEntity::class, VoltageEntity::class, VoltageMinuteEntity::class,
        VoltageHourEntity::class, VoltageDayEntity::class, FileEntity::class, BTCoreEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun reportDao(): ReportDao
    abstract fun monitorReportDao(): MonitorReportDao
    abstract fun volDao(): VolDao
    abstract fun volMinuteDao(): VolMinuteDao
    abstract fun volHourDao(): VolHourDao
    abstract fun volDayDao(): VolDayDao
    abstract fun fileDao(): FileDao
    abstract fun btCoreDao(): BTCoreDao

    companion object {
        private const val NAME = "jumpsurge.db"

        @Volatile
        private var instance: AppDatabase? = null

        /** The one instance, opened on the application of Utils.getApp() at first use. */
        fun getInstance(): AppDatabase = instance ?: getInstance(Utils.getApp())

        /** The one instance; only its application context is kept. */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, NAME)
                .build().also { instance = it }
        }
    }
}
