package app.theme

import android.view.View
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

/**
 * An interceptor that targets a specific view type.
 *
 * @param V The view type that this interceptor is interested in.
 * @param expectedType The class object of the view type.
 * @param onView A function that gets called when a view of type [V] is intercepted.
 */
class ViewTypeInterceptor<V : View>(
    private val expectedType: Class<V>,
    private val onView: (View) -> Unit
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        // As in AttributeColorInterceptor, inflation happens first and the view is only inspected
        // afterwards.
        val response = chain.proceed(chain.request())
        val view = response.view
        // If the response contains the specific view type, perform the action.
        if (view != null && expectedType.isAssignableFrom(view.javaClass)) {
            onView(view)
        }
        return response
    }
}
