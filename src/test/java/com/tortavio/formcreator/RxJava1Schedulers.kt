package com.tortavio.formcreator

import rx.Scheduler
import rx.Subscription
import rx.functions.Action0
import rx.plugins.RxJavaSchedulersHook
import rx.subscriptions.CompositeSubscription
import rx.subscriptions.Subscriptions
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * RxJava 1 (RxBinding's `debounce`) asks for Build.VERSION through the system class loader; there
 * the class path's raw android-all cannot initialise it outside Robolectric's sandbox, so RxJava 1's
 * own schedulers throw. The pom names this hook (rxjava.plugin.RxJavaSchedulersHook.implementation):
 * one plain background thread that keeps the delays, as the computation scheduler does on a device.
 */
class RxJava1Schedulers : RxJavaSchedulersHook() {
    override fun getComputationScheduler(): Scheduler = BACKGROUND
    override fun getIOScheduler(): Scheduler = BACKGROUND
    override fun getNewThreadScheduler(): Scheduler = BACKGROUND

    private object BACKGROUND : Scheduler() {
        private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "rx1").apply { isDaemon = true } }

        override fun createWorker() = object : Worker() {
            private val tasks = CompositeSubscription()
            override fun schedule(action: Action0) = schedule(action, 0, TimeUnit.MILLISECONDS)
            override fun schedule(action: Action0, delay: Long, unit: TimeUnit): Subscription =
                Subscriptions.from(executor.schedule({ if (!tasks.isUnsubscribed) action.call() }, delay, unit)).also { tasks.add(it) }
            override fun unsubscribe() = tasks.unsubscribe()
            override fun isUnsubscribed() = tasks.isUnsubscribed
        }
    }
}
