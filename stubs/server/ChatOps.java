// Replacement of the app's SOAP server: the operations of chat sessions and messages.
package server;

class ChatOps {

    ChatOps(ChaxterServer s) {
    }
}
