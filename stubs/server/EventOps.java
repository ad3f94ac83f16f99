// Replacement of the app's SOAP server: the operations of events: lists, map, featured events, details, comments.
package server;

class EventOps {

    EventOps(ChaxterServer s) {
    }
}
