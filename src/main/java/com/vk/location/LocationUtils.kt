/*
 * Answers the app's location questions through the system LocationManager: whether either location
 * permission is granted, whether location is on, and the newest known fix. When no provider holds
 * a fix, getLastLocation returns one shared empty instance, so callers can compare its result with
 * getEmptyLocation by reference.
 */
package com.vk.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

object LocationUtils {

    private val emptyLocation = Location("")

    private fun manager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @JvmStatic
    fun hasPermission(context: Context) =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            // Coarse permission alone is enough for true.
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    @JvmStatic
    fun isEnabled(context: Context) = LocationManagerCompat.isLocationEnabled(manager(context))

    /**
     * The newest fix any provider holds, or the empty location when there is none.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getLastLocation(context: Context): Location {
        val manager = manager(context)
        // Only enabled providers are asked; the fix with the largest time wins, e.g. one at time
        // 1000 beats one at 900.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: emptyLocation
    }

    /**
     * The one location that stands for "no fix".
     */
    @JvmStatic
    fun getEmptyLocation() = emptyLocation
}
