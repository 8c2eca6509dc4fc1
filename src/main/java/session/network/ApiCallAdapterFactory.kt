/*
 * Retrofit asks get for each service method's return type; returning null for Call leaves those
 * methods to Retrofit's own adapter, and every other type is handled here, the type itself serving
 * as the body type to parse.
 */
package session.network

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Lets a service method return its body type directly: the call runs on the calling thread and a
 * non-2xx response is thrown as HttpException.
 */
class ApiCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) == Call::class.java) return null
        return BodyCallAdapter<Any>(returnType)
    }

    private class BodyCallAdapter<T>(private val responseType: Type) : CallAdapter<T, T?> {
        override fun responseType(): Type = responseType

        override fun adapt(call: Call<T>): T? {
            val response = call.execute()
            if (!response.isSuccessful) throw HttpException(response)
            // A successful response with no body, such as a 204, returns null.
            return response.body()
        }
    }
}
