// Replacement of the app's SOAP server: the operations of people, search and notifications.
package server;

class NetworkOps {

    NetworkOps(ChaxterServer s) {
    }
}
