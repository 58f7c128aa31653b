// Stand-in for Zendesk's MessagingActivity (zendesk.classic.messaging), the screen of an outside chat
// service that no registry serves: a plain stand-in; show() opens nothing and logs that chat is absent.
package zendesk.classic.messaging

import android.content.Context
import android.util.Log
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine

class MessagingActivity private constructor() {
    class Builder {
        private var engines: List<ChatEngine> = emptyList()

        fun withEngines(vararg engines: ChatEngine) = apply { this.engines = engines.toList() }

        fun show(context: Context, vararg configurations: ChatConfiguration) {
            Log.i("MessagingActivity", "chat service not available (${engines.size} engine(s))")
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
