/*
 * Wraps the analytics URL string so it can be passed as one value.
 */
package uk.co.valroro.feature.analytics

class AnalyticsUrlProvider(val url: String)
