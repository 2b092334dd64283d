// Stand-in for the cs statistics SDK's crash callback (com.cs.statistic.ICrashReporter), which no
// registry serves: the SDK hands each crash it sees to the registered reporter.
package com.cs.statistic

interface ICrashReporter {
    fun report(e: Throwable)
}
