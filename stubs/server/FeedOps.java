// Replacement of the app's SOAP server: the operations of the news feed: posts, comments, applause, stickers.
package server;

class FeedOps {

    FeedOps(ChaxterServer s) {
    }
}
