package uk.co.valroro.domain.livechat

import app.chat.ChatViewModel


import kotlin.jvm.internal.FunctionReferenceImpl
import javax.inject.Provider

// Bound reference to the provider's get(), used as the view model factory's supplier.
@Suppress("unused")
class ChatViewModelSupplier(
    receiver: Provider<ChatViewModel>
) : FunctionReferenceImpl(
    0,
    receiver,
    Provider::class.java,
    "get",
    "get()Ljava/lang/Object;",
    0
), () -> Any? {
    override fun invoke(): ChatViewModel {
        // The cast throws if the provider yields anything but a ChatViewModel.
        return (receiver as Provider<*>).get() as ChatViewModel
    }
}
