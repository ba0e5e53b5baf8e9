package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, served by no registry here):
 * a granted permission answers true at once; a missing one is asked for through a headless
 * fragment and answers with the user's choice.
 */
class RxPermissions(private val activity: FragmentActivity) {

    fun request(permission: String): Observable<Boolean> {
        if (ContextCompat.checkSelfPermission(activity, permission) == PERMISSION_GRANTED) return Observable.just(true)
        val manager = activity.supportFragmentManager
        val fragment = manager.findFragmentByTag(TAG) as PermissionsFragment?
            ?: PermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
        return fragment.request(permission)
    }

    /** Asks the system and hands each answer to the waiting subject. */
    class PermissionsFragment : Fragment() {
        private val waiting = HashMap<String, PublishSubject<Boolean>>()

        fun request(permission: String): Observable<Boolean> = waiting[permission] ?: PublishSubject.create<Boolean>().also {
            waiting[permission] = it
            @Suppress("DEPRECATION")
            requestPermissions(arrayOf(permission), 42)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            permissions.forEachIndexed { i, permission ->
                waiting.remove(permission)?.run {
                    onNext(grantResults[i] == PERMISSION_GRANTED)
                    onComplete()
                }
            }
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
