package de.norrolio.signplus.client.businessModel;

import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.serverinterface.Message;

import java.util.List;

/**
 * One exchange with the server: a package of requests out, the reply messages back.
 */
public interface ServerInteraction {

    /**
     * A package holding a single request.
     */
    List<Message> sendAndReceive(Message request) throws ServerException, NoDataException;

    /**
     * All requests go out in one package, and the reply may hold several messages.
     */
    List<Message> sendAndReceive(List<Message> requests) throws ServerException, NoDataException;
}
