/*
 * Drives a battery test to its result screen, then checks that Share sends a JPEG of the report
 * area through the file provider and Print hands a second shot to the print framework. The
 * PrintService shadow stands in for PrintManager.print and records each job's name and adapter in
 * a list that the test waits on and inspects. The file provider must be created before sharing,
 * because the shared picture is read back through it.
 */
package com.dorritro.module.battery

import android.content.Intent
import android.graphics.BitmapFactory
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
import android.view.View
import androidx.core.content.FileProvider
import com.dorritro.jumpsurge.AppRun
import com.dorritro.jumpsurge.R
import com.dorritro.lib.core.config.FileConfig
import host.tester.TesterDevice
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A result screen shared as a picture and printed. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShareAndPrintTest.PrintService::class])
class ShareAndPrintTest {

    /** The system's print service, which takes the jobs the app hands to PrintManager. */
    @Implements(PrintManager::class)
    class PrintService {
        @Implementation
        fun print(name: String, adapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
            // The list lives in the companion, so the test can read it without a reference to the
            // shadow instance.
            jobs += name to adapter
            // No PrintJob is returned, so nothing here follows the job after it is handed over.
            return null
        }

        companion object {
            val jobs = CopyOnWriteArrayList<Pair<String, PrintDocumentAdapter>>()
        }
    }

    @Test
    fun resultIsSharedAsAPictureAndPrinted() {
        val tester = TesterDevice()
        val main = BatteryRun.start(tester)
        // The system creates the app's file provider, as its manifest declares it, at its start.
        val provider = BatteryRun.app.packageManager.resolveContentProvider("com.dorritro.jumpsurge.fileprovider", PackageManager.GET_META_DATA)!!
        // Attaching the provider with its manifest info lets the shared content URI resolve;
        // without it, reading the image back below would find no provider.
        Robolectric.buildContentProvider(FileProvider::class.java).create(provider)
        BatteryRun.connect(tester)
        BatteryRun.runTest(BatteryRun.openTest(main), type = 0, standard = 0, rating = 100)
        val result = BatteryRun.result()
        val report = result.findViewById<View>(R.id.battery_report_lay)
        // Report folder 1 matches the "report/1/" segment of the shared URI.
        val shots = FileConfig.getReportFile(result, 1)
        val pictures = result.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!

        // Share: the report area as a JPEG file, sent through the file provider.
        result.findViewById<View>(R.id.tv_share).performClick()
        AppRun.waitFor { shadowOf(BatteryRun.app).peekNextStartedActivity() != null }
        val share = AppRun.next()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/*", share.type)
        // Exactly one shot must exist after sharing; none or two makes single() fail.
        val shot = shots.listFiles()!!.single()
        @Suppress("DEPRECATION") val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.dorritro.jumpsurge.fileprovider/report/1/${shot.name}", uri.toString())
        val image = BitmapFactory.decodeStream(result.contentResolver.openInputStream(uri))
        // A decoded size equal to the view's width and height shows the picture is the report area
        // at full scale.
        assertEquals(report.width to report.height, image.width to image.height)
        // Sharing also leaves one file in the app's Pictures folder.
        assertEquals(1, pictures.listFiles()!!.size)

        // Print: a new shot of the report handed to the print framework.
        result.findViewById<View>(R.id.charging_result_print_btn).performClick()
        AppRun.waitFor { PrintService.jobs.isNotEmpty() }
        // The printed shot is the one file that is not the shared shot, so printing must add
        // exactly one new file.
        val printed = shots.listFiles()!!.single { it != shot }
        // The print job is named after the shot file.
        assertEquals(printed.name, PrintService.jobs.single().first)
        assertTrue(PrintService.jobs.single().second.javaClass.name.startsWith("androidx.print.PrintHelper"))
        // Printing adds a second file to Pictures.
        assertEquals(2, pictures.listFiles()!!.size)
    }
}
