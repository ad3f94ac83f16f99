// Replacement of the app's SOAP server: the operations of profiles, photos, settings and the main tabs.
package server;

class ProfileOps {

    ProfileOps(ChaxterServer s) {
    }
}
