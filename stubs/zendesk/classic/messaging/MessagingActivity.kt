// Stand-in for Zendesk's MessagingActivity (zendesk.classic.messaging), the screen of an outside chat
// service that no registry serves: a plain activity that shows; show() opens it, and it says that the chat
// service is absent here.
package zendesk.classic.messaging

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import zendesk.chat.ChatConfiguration
import zendesk.chat.ChatEngine

class MessagingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Chat"
        setContentView(TextView(this).apply { text = "The chat service is not available here." })
    }

    class Builder {
        private var engines: List<ChatEngine> = emptyList()

        fun withEngines(vararg engines: ChatEngine) = apply { this.engines = engines.toList() }

        fun show(context: Context, vararg configurations: ChatConfiguration) {
            context.startActivity(Intent(context, MessagingActivity::class.java))
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
