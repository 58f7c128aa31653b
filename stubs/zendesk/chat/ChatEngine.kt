// Stand-in for Zendesk Chat's ChatEngine (zendesk.chat), an outside chat service that no registry
// serves: a plain token handed to MessagingActivity.
package zendesk.chat

class ChatEngine private constructor() {
    companion object {
        @JvmStatic
        fun engine() = ChatEngine()
    }
}
