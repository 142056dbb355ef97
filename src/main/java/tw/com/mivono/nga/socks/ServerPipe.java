package tw.com.mivono.nga.socks;

/**
 * ClientPipe's counterpart: relays what the bound socket sends to the client.
 */
class ServerPipe extends Thread {

    ServerPipe(BindRelay r) {
        super(new RemoteToClientPipe(r.clientOut, r.socketIn));
    }
}
