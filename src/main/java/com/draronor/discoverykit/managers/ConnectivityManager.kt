/*
 * Wraps the platform connectivity service to answer two snapshot questions about the active
 * network and to stream connectivity changes as Rx booleans. The two properties query the current
 * active network on every read. connectionActivatedObserver is a cold Observable, so each
 * subscriber registers its own network callback. That subscriber receives true when a network
 * becomes available and false when one is lost or unavailable, and the callback is unregistered
 * when the subscription is disposed.
 */
package com.draronor.discoverykit.managers

import android.content.Context
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ConnectivityManager(context: Context) {
    private val connectivityManager: android.net.ConnectivityManager

    val connectionActivatedObserver: Observable<Boolean>

    init {
        // Throws NullPointerException if the connectivity service is unavailable.
        connectivityManager = context.getSystemService(android.net.ConnectivityManager::class.java)!!
        connectionActivatedObserver = observerConnectivityChanged(connectivityManager)
    }

    val isMobileConnection: Boolean
        get() {
            // With no active network, the capabilities lookup yields null, which reads as not
            // mobile.
            val activeNetwork = connectivityManager.getNetworkCapabilities(
                connectivityManager.activeNetwork
            )
            return (activeNetwork != null && activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
        }
    val isCurrentlyConnected: Boolean
        get() {
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork == null) {
                return false
            }

            val currentNetwork = connectivityManager.getNetworkCapabilities(activeNetwork)
            if (currentNetwork == null) {
                return false
            }

            val WIFI = currentNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            val MOBILE = currentNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            val ETHERNET = currentNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            val BLUETOOTH = currentNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            // Only these four transports count; a network with none of them reads as disconnected.
            return (WIFI || MOBILE || ETHERNET || BLUETOOTH)
        }

    private fun observerConnectivityChanged(manager: android.net.ConnectivityManager): Observable<Boolean> {
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            val monitor: NetworkCallback = object : NetworkCallback() {
                private var networkTimeout: Disposable? = null

                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    // Cancels the five-second timer started by an earlier onLost, if it is still
                    // pending.
                    networkTimeout?.dispose()
                    emitter.onNext(true)
                }

                // Emits nothing; only availability and loss reach subscribers.
                override fun onLosing(network: Network, maxMsToLive: Int) {
                    super.onLosing(network, maxMsToLive)
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    emitter.onNext(false)

                    val networkTimeout = io.reactivex.Single.timer(5, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                    this.networkTimeout = networkTimeout.subscribe { }
                }

                override fun onUnavailable() {
                    super.onUnavailable()
                    emitter.onNext(false)
                }
            }
            // A default request, so callbacks cover any network that matches the builder's default
            // capabilities.
            val networkRequest = NetworkRequest.Builder().build()
            manager.registerNetworkCallback(
                networkRequest,
                monitor
            )

            // remove network callback when unsubscribed
            emitter.setCancellable {
                manager.unregisterNetworkCallback(
                    monitor
                )
            }
        }
    }
}
