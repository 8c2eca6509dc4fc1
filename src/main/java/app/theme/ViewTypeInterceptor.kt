package app.theme

import android.view.View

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
) : de.d_2 {

    override fun intercept(chain: de.d_2.a_2): de.c_2 {
        // As in AttributeColorInterceptor, inflation happens first and the view is only inspected
        // afterwards.
        val response = chain.a(chain.request())
        val view = response.e()
        // If the response contains the specific view type, perform the action.
        if (view != null && expectedType.isAssignableFrom(view.javaClass)) {
            onView(view)
        }
        return response
    }
}
