/*
 * Creates TransferConnection objects from outside its package, passing every argument unchanged to
 * the package-private constructor.
 */
package com.elrorio.inet.transfer;

import com.elrorio.c.net.BlockingChannel;
import com.elrorio.c.net.ConnectionSettings;
import com.elrorio.files.Duration;
import com.elrorio.inet.transfer.core.ChannelFactory;
import com.elrorio.inet.transfer.core.ChannelOptions;
import com.elrorio.inet.transfer.core.Credentials;
import com.elrorio.inet.transfer.core.codec.Packet;

import java.util.logging.Logger;

public class ConnectionFactory {

    public static TransferConnection create(ChannelOptions options, int channelType, Credentials credentials,
                                            ChannelFactory<BlockingChannel<Packet>> channelFactory, String home, int maxConnections,
                                            Logger logger, Duration connectTimeout, Duration readTimeout, boolean resumable,
                                            ConnectionSettings settings) {
        // The returned connection is not yet connected: connect must run first, or every request
        // fails in take with an IO_ERROR ConnectionException.
        return new TransferConnection(options, channelType, credentials, channelFactory, home, maxConnections, logger,
                connectTimeout, readTimeout, resumable, settings);
    }
}
