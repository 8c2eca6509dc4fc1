package app.billing

data class SubscriptionPlan(
  val name: String,
  val title: String? = null,
  val iconUrl: String? = null
) {

  companion object {

    /**
     * Always returns the same shared instance, with no title or icon.
     */
    val premium: SubscriptionPlan
      get() = premiumPlan

    /**
     * The plan asked for when a stream needs a subscription but names none.
     */
    fun fallbackPlan(): SubscriptionPlan = premium

    /** Every plan the app knows of. */
    fun all(): List<SubscriptionPlan> = listOf(premium)

    val premiumPlan = SubscriptionPlan(
      "premium"
    )
  }
}
