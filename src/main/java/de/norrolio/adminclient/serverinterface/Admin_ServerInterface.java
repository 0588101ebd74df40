/*
 * Carries the admin client's requests to the server and turns the replies into business objects:
 * configuration rules, address maps, CRS variables, blacklist checkstock, payee and account
 * categories, user rights and licence report figures. Most methods follow one pattern: open a
 * Connection for a numeric mode, queue request messages on a PackageOutputStream, send, read every
 * reply through a PackageInputStream, check each reply's type, copy its fields into objects, and
 * close the connection in finally. The configuration-element helpers instead go through a reusable
 * ServerInteraction from getServerInteraction. Save methods tag each sent object with a cookie and
 * use the cookie echoed in each reply to write server-assigned ids and validity timestamps back
 * into the caller's objects.
 */
package de.norrolio.adminclient.serverinterface;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Checkstock;
import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Object;
import de.norrolio.adminclient.blacklist.businessmodel.Categories;
import de.norrolio.adminclient.blacklist.businessmodel.PayeeCategory;
import de.norrolio.adminclient.crs.businessmodel.CRS_ElementIdGenerator;
import de.norrolio.adminclient.crs.businessmodel.CRS_RiskIndicator;
import de.norrolio.adminclient.crs.businessmodel.CRS_Variable;
import de.norrolio.adminclient.crs.businessmodel.CRS_Workspace;
import de.norrolio.adminclient.licencereport.businessmodel.LIC_Parameter;
import de.norrolio.adminclient.parameter.businessmodel.AddressMapItem;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.businessModel.SB_CheckstockImage;
import de.norrolio.signplus.client.businessModel.SB_Extension;
import de.norrolio.signplus.client.businessModel.SB_GroupAccess;
import de.norrolio.signplus.client.businessModel.SB_GroupMembership;
import de.norrolio.signplus.client.businessModel.SB_Right;
import de.norrolio.signplus.client.businessModel.SB_ServerInteraction;
import de.norrolio.signplus.client.businessModel.SB_UserAccess;
import de.norrolio.signplus.client.businessModel.SB_UserGroup;
import de.norrolio.signplus.client.businessModel.SB_Workspace;
import de.norrolio.signplus.client.businessModel.SP_User;
import de.norrolio.signplus.client.businessModel.ServerInteraction;
import de.norrolio.signplus.client.exceptions.CommunicationException;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.serverinterface.Connection;
import de.norrolio.signplus.client.serverinterface.Message;
import de.norrolio.signplus.client.serverinterface.Message12;
import de.norrolio.signplus.client.serverinterface.Message20;
import de.norrolio.signplus.client.serverinterface.Message2A;
import de.norrolio.signplus.client.serverinterface.PackageInputStream;
import de.norrolio.signplus.client.serverinterface.PackageOutputStream;
import de.norrolio.signplus.client.serverinterface.SB_ServerInterface;
import de.norrolio.signplus.client.utils.Globals;
import de.norrolio.signplus.client.utils.SP_Exception;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each method that talks to the server directly obtains and closes its own Connection, so no
 * connection outlives a call. The instance itself holds only the logger and the workspace the base
 * class keeps as ws; ws supplies the error context for every CommunicationException and, in the
 * save methods, the connection and current user.
 */
public class Admin_ServerInterface extends SB_ServerInterface
{
    /**
     * Action codes passed as the state argument of MessageAA02; updateRulesData compares its state
     * with ACTION_DELETE to choose the message order, and the configuration-element helpers send
     * ACTION_UPDATE or ACTION_DELETE.
     */
    public static final char ACTION_INSERT = 'C';
    public static final char ACTION_UPDATE = 'M';
    public static final char ACTION_DELETE = 'D';
    /**
     * Element type selectors handed to MessageAA08 by getAllElementNames; ELEMENT_NON_PARSED also
     * makes that method set filter 4 on the request. getAllConfigurationElements passes 0, the
     * value of ELEMENT_TYPE_ALL.
     */
    public static final int ELEMENT_TYPE_ALL = 0;
    public static final int ELEMENT_TYPE_COMMON = 1;
    public static final int ELEMENT_TYPE_PRIVATE = 2;
    public static final int ELEMENT_NON_PARSED = 4;
    /**
     * Values compared with MessageAA09.flags; getAllElementNames keeps a reply only when its flags
     * equal ELEMENT_NAME_ACTIVE exactly.
     */
    public static final int ELEMENT_NAME_HISTORIZED = 1;
    public static final int ELEMENT_NAME_ACTIVE = 2;

    /**
     * Written to only inside getAllConfigurationElements, where per-name failures are logged and
     * swallowed; every other method reports through Globals.getTraceLog().
     */
    public XjLog log = XjLog.getLogger( Admin_ServerInterface.class );

    /**
     * Maps type codes to the reply classes that the methods below cast received messages to. The
     * block runs once when the class is loaded, so the mapping is in place before any instance can
     * exchange messages; Message24 is registered under a byte code, the rest under short codes.
     */
    static
    {
    // Register Message Classes
        Message.addClass((byte)0x24, Message24.class);

        Message.addClass((short)0xAA03, MessageAA03.class);
        Message.addClass((short)0xAA0B, MessageAA0B.class);
        Message.addClass((short)0xAA09, MessageAA09.class);
        Message.addClass((short)0xAA11, MessageAA11.class);
        Message.addClass((short)0xAA0D, MessageAA0D.class);

        Message.addClass((short)0xA801, MessageA801.class);
    }


    /**
     * Create an instance of Admin_ServerInterface
     */
    public Admin_ServerInterface(Admin_Workspace ws)
    {
        // The base class keeps the workspace, which later code reaches as ws for error reporting
        // and, in the save methods, for connections and the current user's id.
        super(ws);
    }


    /**
     * Load the rules data for the rules with the specified name
     *
     * @param rulesName     the name of the rules
     * @return the configuration element which contains the rules data
     * @throws SP_Exception if an error occurs
     */
    public ConfigurationElement loadRulesData(String rulesName) throws SP_Exception
    {
        // Stays null when the server returns no reply at all, so the caller receives null rather
        // than an exception in that case.
        ConfigurationElement cfgElement = null;
        Vector                  response = null;

        Connection conn = null;
        PackageOutputStream     pos = null;
        PackageInputStream      pis = null;

        // Connection mode 32 is used by every configuration, address map and CRS request in this
        // class; the blacklist, category and first licence request use mode 2, user rights mode 1,
        // and the optional second licence request mode 4.
        try
        {
        // create connection and init streams
            conn = Connection.getConnection(SB_Workspace.getCurrentWorkspace(), (short) 32);
            pos = new PackageOutputStream(conn);
            // The request carries the rules name and 4; getAllConfigurationElements and
            // getConfigurationElement build MessageAA0A with the name alone.
            pos.addMessage(new MessageAA0A(rulesName, 4));

        // exchange data with server
            pos.send();
            // The input stream is created on the same connection only after send, so it reads the
            // answer to the package just sent.
            pis = new PackageInputStream(conn);
            pis.receive();

            response = pis.getMessages();

        // check and parse response msg
            MessageAA0B resp;

            // Every reply must report type -86; with several replies each pass overwrites
            // cfgElement, so the last reply wins.
            for (int i = 0; i < response.size(); i++)
            {
                    if (((Message)response.elementAt(i)).gettype() != -86)
                    {
                        Globals.getTraceLog().println(1,"Admin_ServerInterface.loadRulesData() - wrong message type received: "
                                + ((Message)response.elementAt(i)).gettype() + ", expected:" + (-86));
                        // Thrown only so the generic handler below logs it and converts it into
                        // CommunicationException 10; the caller never sees an IOException.
                        throw new IOException("Wrong message type received.");
                    }

                // A reply that passes the type check but is of another class fails this cast with
                // ClassCastException, which the same handler also maps to CommunicationException
                // 10.
                resp = (MessageAA0B)response.elementAt(i);
                cfgElement = (ConfigurationElement)resp.obj;
            }
        }
        catch (SP_Exception spe)
        {
            throw spe;
        }
        catch (Exception e)
        {
            Globals.getTraceLog().println(1,"Admin_ServerInterface.loadRulesData() - an ERROR occured:", e);
            throw new CommunicationException(10, ws);
        }
        finally
        {
            // Nulling the streams only drops local references; closing the connection is what
            // releases it, and finally makes that happen on success and on failure alike.
            pos = null;
            pis = null;

            if (conn!=null) conn.closeConnection();
        }

        return cfgElement;
    }


    /**
     * Update the CRS Address Map Item.
     *
     * @param state        the current state of the address map item (update or delete)
     * @param toUpdate     the address map that should be updated.
     * @return the updated element containing all information from the database
     * @throws SP_Exception if an error occurs
     */
    public AddressMapItem updateCRSAddressMap(char state, AddressMapItem toUpdate) throws SP_Exception
    {
        Vector                  response = null;
        Connection conn = null;

        PackageOutputStream     pos = null;
        PackageInputStream      pis = null;

        try
        {
        // create connection and init streams
            conn = Connection.getConnection( SB_Workspace.getCurrentWorkspace(), (short) 32);
            pos = new PackageOutputStream( conn);

            // A single MessageAA02 carries the action char and the item; the state is passed
            // through as given, not checked against the ACTION constants.
            pos.addMessage(new MessageAA02(state, toUpdate));

        // exchange data with server
            pos.send();
            pis = new PackageInputStream(conn);
            pis.receive();

            response = pis.getMessages();

        // check and parse response msg
            MessageAA03 resp;

            // Each reply copies oid and the validfrom/validto window into toUpdate, so the
            // caller's own object is changed and also returned; with no replies it comes back
            // untouched.
            for (int i = 0; i < response.size(); i++)
            {
                    // Same type check and error path as loadRulesData: a reply not of type -86
                    // ends the call with CommunicationException 10.
                    if (((Message)response.elementAt(i)).gettype() != -86)
                    {
                        Globals.getTraceLog().println(1,"Admin_ServerInterface.updateCRSAddressMap() - wrong message type received: "
                                + ((Message)response.elementAt(i)).gettype() + ", expected:" + (-86));
                        throw new IOException("Wrong message type received.");
                    }

                resp = (MessageAA03)response.elementAt(i);
                toUpdate.oid = resp.oid;
                toUpdate.validfrom = resp.validfrom;
                toUpdate.validto = resp.validto;
            }
        }
        catch (SP_Exception spe)
        {
            throw spe;
        }
        catch (Exception e)
        {
            Globals.getTraceLog().println(1,"Admin_ServerInterface.updateCRSAddressMap() - an ERROR occured:", e);
            throw new CommunicationException(10, ws);
        }
        finally
        {
            pos = null;
            pis = null;

            if (conn!=null) conn.closeConnection();
        }

        return toUpdate;
    }


    /**
     * Update the rules data for the rules with the specified name.
     *
     * @param state the current state of the configuration element (update or delete)
     * @param toUpdate the configuration element which should be updated. Additionally the new address map is needed
     * @param mapState the current state of the address map
     * @param newMap the new address map for the rules
     * @return the updated element containing all information from the database
     * @throws SP_Exception if an error occurs
     */
    public ConfigurationElement updateRulesData(char state, ConfigurationElement toUpdate, char mapState, AddressMapItem newMap) throws SP_Exception
    {
        Vector                  response = null;

        Connection conn = null;
        PackageOutputStream     pos = null;
        PackageInputStream      pis = null;

        try
        {
        // create connection and init streams
            conn = Connection.getConnection( SB_Workspace.getCurrentWorkspace(), (short) 32);
            pos = new PackageOutputStream( conn);

        // add the messages
            MessageAA02 aa02 = null;
            // On delete the address map message is queued before the configuration element; on any
            // other state the element goes first. Both travel in one package and one send.
            if (state == ACTION_DELETE)
            {
                // The third argument, 2 for the map and 1 for the element, matches the cookie
                // values the reply loop dispatches on, which is how each reply finds its object.
                aa02 = new MessageAA02(mapState, newMap, 2, 0);
                pos.addMessage( aa02);
                aa02 = new MessageAA02(state, toUpdate, 1, 0);
                pos.addMessage( aa02);
            }
            else
            {
                aa02 = new MessageAA02(state, toUpdate, 1, 0);
                pos.addMessage( aa02);
                aa02 = new MessageAA02(mapState, newMap, 2, 0);
                pos.addMessage( aa02);
            }

        // exchange data with server
            pos.send();
            pis = new PackageInputStream( conn);
            pis.receive();

            response = pis.getMessages();

        // check and parse response msg
            MessageAA03 resp;

            // Replies are routed by cookie rather than by position, so the differing send order
            // has no effect on which object gets which reply.
            for (int i = 0; i < response.size(); i++)
            {
                    if (((Message)response.elementAt(i)).gettype() != -86)
                    {
                        Globals.getTraceLog().println(1,"Admin_ServerInterface.updateRulesData() - wrong message type received: "
                                + ((Message)response.elementAt(i)).gettype() + ", expected:" + (-86));
                        throw new IOException("Wrong message type received.");
                    }

                resp = (MessageAA03)response.elementAt(i);
                // Cookie 1 updates the configuration element and cookie 2 the address map; e.g. a
                // reply with cookie 2 and oid 17 sets newMap.oid to 17 and leaves toUpdate as it
                // was.
                if (resp.cookie == 1)
                {
                    toUpdate.oid = resp.oid;
                    toUpdate.validfrom = resp.validfrom;
                    toUpdate.validto = resp.validto;
                }
                else if (resp.cookie == 2)
                {
                    newMap.oid = resp.oid;
                    newMap.validfrom = resp.validfrom;
                    newMap.validto = resp.validto;
                }
                else
                {
                    // Any other cookie aborts the call; the IOException becomes
                    // CommunicationException 10, though an object updated by an earlier reply in
                    // this loop keeps its new values.
                    Globals.getTraceLog().println( 1, "Admin_ServerInterface.updateRulesData() - unexpected cookie value " + resp.cookie);
                    throw new IOException("Unexpected cookie value in return message:" + resp.cookie);
                }
            }
        }
        catch (SP_Exception spe)
        {
            throw spe;
        }
        catch (Exception e)
        {
            Globals.getTraceLog().println(1,"Admin_ServerInterface.updateRulesData() - an ERROR occured:", e);
            throw new CommunicationException(10, ws);
        }
        finally
        {
            pos = null;
            pis = null;

            if (conn!=null) conn.closeConnection();
        }

        // Only toUpdate is returned; the map's new oid and validity dates reach the caller through
        // its own newMap reference.
        return toUpdate;
    }

    /**
     * Load all defined CRS variables.
     *
     * @param crsWorkspace        the current workspace
     * @param idGenerator         the next id generator
     * @return the list of all available CRS variables
     * @throws SP_Exception if an error occurs
     */
    public List<CRS_RiskIndicator> loadCRSVariables(CRS_Workspace crsWorkspace, CRS_ElementIdGenerator idGenerator) throws SP_Exception
    {
        // Empty, not null, when the server sends no replies.
        List<CRS_RiskIndicator> variables = new ArrayList<CRS_RiskIndicator>();
        Vector                  response = null;

        Connection conn = null;
        PackageOutputStream     pos = null;
        PackageInputStream      pis = null;

        try
        {
        // create connection and init streams
            conn = Connection.getConnection( SB_Workspace.getCurrentWorkspace(), (short) 32);
            pos = new PackageOutputStream( conn);

        // add the message
            MessageAA10 reqMsg = new MessageAA10();
            // The request takes no parameters; each reply message below becomes one
            // CRS_RiskIndicator, in reply order.
            pos.addMessage( reqMsg);

            pos.send();
            pis = new PackageInputStream( conn);
            pis.receive();

            response = pis.getMessages();

        // check and parse response msg
            MessageAA11 resp;
            CRS_RiskIndicator rVar;

            for (int i = 0; i < response.size(); i++)
            {
                    if (((Message)response.elementAt(i)).gettype() != -86)
                    {
                        Globals.getTraceLog().println(1,"Admin_ServerInterface.loadCRSVariables() - wrong message type received: "
                                + ((Message)response.elementAt(i)).gettype() + ", expected:" + (-86));
                        throw new IOException("Wrong message type received.");
                    }

                resp = (MessageAA11)response.elementAt(i);
                // The indicator gets the caller's idGenerator together with the variable id and
                // name from the reply.
                rVar = new CRS_RiskIndicator(idGenerator, resp.getVarId(), resp.getName());
                // The variable whose id equals VARIABLE_ID_LAST_QUEUE is always typed
                // TYPE_LASTQUEUE, whatever type the server sends; every other variable takes the
                // server's type.
                if (rVar.getVariableId() == CRS_Workspace.VARIABLE_ID_LAST_QUEUE)
                    rVar.setType(CRS_Variable.TYPE_LASTQUEUE);
                else
                    rVar.setType(resp.getVarType());

                // Flag and the two low/high range pairs, A and B, are copied unchanged from the
                // reply.
                rVar.setFlag(resp.getFlag());
                rVar.setRangeALow(resp.getRangeALow());
                rVar.setRangeAHigh(resp.getRangeAHigh());
                rVar.setRangeBLow(resp.getRangeBLow());
                rVar.setRangeBHigh(resp.getRangeBHigh());

                // Variables are appended in the order the replies arrive.
                variables.add(rVar);
            }
        }
        catch (SP_Exception spe)
        {
            throw spe;
        }
        catch (Exception e)
        {
            Globals.getTraceLog().println(1,"Admin_ServerInterface.loadCRSVariables() - an ERROR occured:", e);
            throw new CommunicationException(10, ws);
        }
        finally
        {
            pos = null;
            pis = null;

            if (conn!=null) conn.closeConnection();
        }

        return variables;
    }

    /**
     * Load the address maps with response type 57
     *
     * @return a list of address map items
     * @throws SP_Exception if an error occurs
     */
    public ArrayList getAllAddressMaps() throws SP_Exception
    {
        // Holds the first entry of each accepted reply's obj array; empty when no reply qualifies.
        ArrayList result = new ArrayList();
        Vector                  response = null;
        Connection conn = null;

        PackageOutputStream     pos = null;
        PackageInputStream      pis = null;

        try
        {
        // create connection and init streams
            conn = Connection.getConnection( SB_Workspace.getCurrentWorkspace(), (short) 32);
            pos = new PackageOutputStream( conn);

            pos.addMessage(new MessageAA0C());

        // exchange data with server
            pos.send();
            pis = new PackageInputStream(conn);
            pis.receive();

            response = pis.getMessages();

        // check and parse response msg
            MessageAA0D resp;

            // Every reply, including those later skipped, must still pass the type -86 check; one
            // wrong reply discards the whole result.
            for (int i = 0; i < response.size(); i++)
            {
                    if (((Message)response.elementAt(i)).gettype() != -86)
                    {
                        Globals.getTraceLog().println(1,"Admin_ServerInterface.getAllAddressMaps() - wrong message type received: "
                                + ((Message)response.elementAt(i)).gettype() + ", expected:" + (-86));
                        throw new IOException("Wrong message type received.");
                    }

                resp = (MessageAA0D)response.elementAt(i);
                // Only replies with responseType 57 contribute, and only obj[0] from each; replies
                // with any other response type are skipped without error.
                if (resp.responseType == 57)
                {
                    result.add(resp.obj[0]);
                }
            }
        }
        catch (SP_Exception spe)
        {
            throw spe;
        }
        catch (Exception e)
        {
            Globals.getTraceLog().println(1,"Admin_ServerInterface.getAllAddressMaps() - an ERROR occured:", e);
            throw new CommunicationException(10, ws);
        }
        finally
        {
            pos = null;
            pis = null;

            if (conn!=null) conn.closeConnection();
        }

        return result;
    }

    /**
     * Wraps the given connection mode in an anonymous SB_ServerInteraction whose getConnection
     * asks Connection for a connection from the current workspace each time it is called. The
     * returned object captures only the mode, so one instance can serve several sendAndReceive
     * calls, as getAllConfigurationElements does with its name request and every load request.
     */
    public ServerInteraction getServerInteraction(short mode) {
        return new SB_ServerInteraction() {
            public Connection getConnection() throws ServerException {
                return Connection.getConnection( SB_Workspace.getCurrentWorkspace(), mode);
            }
        };
    }

    /**
     * Load all available configuration elements.
     *
     * @return a list with all configuration elements
     */
    public List<ConfigurationElement> getAllConfigurationElements() throws ServerException, NoDataException {
        // Step 1: Load all names
        MessageAA08 reqAA08 = new MessageAA08(0);
        // Filter 1 is set on the name request here; getAllElementNames sets the same field to 4
        // only for ELEMENT_NON_PARSED.
        reqAA08.setFilter(1);

        // One interaction object is shared by the name request and every per-name load request
        // that follows.
        ServerInteraction serverInteraction = getServerInteraction((short) 32);
        // Each AA09 reply may hold several names; all names from all replies are flattened into
        // one stream and each name then costs its own round trip. Unlike getAllElementNames, the
        // flags field is not checked here, so names with any flag value are loaded. Replies are
        // cast without a type check, so an unexpected class surfaces as an unchecked
        // ClassCastException.
        return serverInteraction
                        .sendAndReceive(reqAA08).stream()
                        .map(m -> (MessageAA09) m)
                        // Step 2: Map the names
                        .flatMap(a -> Arrays.asList(a.names).stream())
                        // Step 3: Load the data
                        .map(a -> new MessageAA0A(a))
                        .flatMap(a -> {
                            // Checked exceptions cannot leave a stream lambda, so they are caught
                            // per name: ServerException is logged as an error, NoDataException at
                            // info level, and both yield an empty stream, so that element is
                            // simply absent from the list. Only a failure of the first name
                            // request reaches the caller.
                            try {
                                return serverInteraction.sendAndReceive(a).stream();
                            } catch (ServerException e) {
                                log.error("", e);
                            } catch (NoDataException e) {
                                log.info("No data found for " + a.toString());
                            }
                            return Stream.empty();
                        })
                        // Step 4: Map the data
                        .map(b -> (MessageAA0B) b)
                        .map(b -> (ConfigurationElement) b.obj)
                        .collect(Collectors.toList());
    }

    /**
     * Loads one element by name in a single round trip; only the first reply is read, and its obj
     * is cast to ConfigurationElement without a type check.
     */
    public ConfigurationElement getConfigurationElement(String name) throws ServerException, NoDataException {
        MessageAA0A reqAA0A = new MessageAA0A(name);
        return (ConfigurationElement) ((MessageAA0B) getServerInteraction((short) 32).sendAndReceive(reqAA0A).get(0)).obj;
    }

    /**
     * Builds one ACTION_UPDATE MessageAA02 per element and sends them together in one
     * sendAndReceive call. The replies are discarded, so unlike updateCRSAddressMap the elements
     * receive no new oid or validity dates.
     */
    public void updateConfigurationElements(Collection<ConfigurationElement> elements) throws ServerException,
            NoDataException {
        List<Message> updateMessages = elements.stream().map(e -> new MessageAA02(Admin_ServerInterface.ACTION_UPDATE, e)).collect(Collectors.toList());

        ServerInteraction serverInteraction = getServerInteraction((short) 32);
        serverInteraction.sendAndReceive(updateMessages);
    }

    /**
     * Single-element form of updateConfigurationElements; the reply is likewise discarded and the
     * element is left unchanged.
     */
    public void updateConfigurationElement(ConfigurationElement element) throws ServerException,
            NoDataException {
        Message updateMessage = new MessageAA02(Admin_ServerInterface.ACTION_UPDATE, element);

        ServerInteraction serverInteraction = getServerInteraction((short) 32);
        serverInteraction.sendAndReceive(updateMessage);
    }

    /**
     * Sends one ACTION_DELETE MessageAA02 per element in a single call; an empty collection
     * produces an empty message list, and the replies are ignored.
     */
    public void deleteConfigurationElements(Collection<ConfigurationElement> elements) throws ServerException,
            NoDataException {
        List<Message> deleteMessages = elements.stream().map(e -> new MessageAA02(Admin_ServerInterface.ACTION_DELETE, e)).collect(Collectors.toList());

        ServerInteraction serverInteraction = getServerInteraction((short) 32);
        serverInteraction.sendAndReceive(deleteMessages);
    }

    /**
     * Single-element delete; the element object itself is not modified.
     */
    public void deleteConfigurationElement(ConfigurationElement element) throws ServerException,
            NoDataException {
        Message deleteMessage = new MessageAA02(Admin_ServerInterface.ACTION_DELETE, element);

        ServerInteraction serverInteraction = getServerInteraction((short) 32);
        serverInteraction.sendAndReceive(deleteMessage);
    }

    /**
     * Load all defined element names.
     *
     * @param elementType   the type of the config element: Admin_ServerInterface.ELEMENT_TYPE_ALL,
     *                      Admin_ServerInterface.ELEMENT_TYPE_COMMON, Admin_ServerInterface.ELEMENT_TYPE_PRIVATE
     *                      or Admin_ServerInterface.ELEMENT_NON_PARSED
     * @return the list of all available names
     * @throws SP_Exception if an error occurs
     */
    public ArrayList getAllElementNames(int elementType) throws SP_Exception
    {
        // Holds one String[] per accepted reply, not individual names; e.g. two active replies
        // with 3 and 2 names give a list of size 2 whose entries the caller must unpack.
        ArrayList result = new ArrayList();
        Vector                  response = null;
        Connection conn = null;

        PackageOutputStream     pos = null;
        PackageInputStream      pis = null;

        try
        {
        // create connection and init streams
            conn = Connection.getConnection( SB_Workspace.getCurrentWorkspace(), (short) 32);
            pos = new PackageOutputStream( conn);

            // The element type goes into the request as given; values other than the documented
            // constants are not rejected here.
            MessageAA08 msg = new MessageAA08(elementType);

            // Only ELEMENT_NON_PARSED sets a filter; for the other types the filter keeps whatever
            // value the MessageAA08 constructor gives it.
            if (elementType == ELEMENT_NON_PARSED)
            {
                msg.setFilter(4);
            }
            pos.addMessage(msg);

        // exchange data with server
            pos.send();
            pis = new PackageInputStream(conn);
            pis.receive();

            response = pis.getMessages();

        // check and parse response msg
            MessageAA09 resp;

            for (int i = 0; i < response.size(); i++)
            {
                    if (((Message)response.elementAt(i)).gettype() != -86)
                    {
                        Globals.getTraceLog().println(1,"Admin_ServerInterface.getAllElementNames() - wrong message type received: "
                                + ((Message)response.elementAt(i)).gettype() + ", expected:" + (-86));
                        throw new IOException("Wrong message type received.");
                    }

                resp = (MessageAA09)response.elementAt(i);
                String[] tmp = resp.names;
                // The flags must equal ELEMENT_NAME_ACTIVE exactly: a reply with flags 3 is
                // dropped even though the bit for 2 is set, and so is one with flags 1.
                if (resp.flags == ELEMENT_NAME_ACTIVE)
                    result.add(tmp);
            }
        }
        catch (SP_Exception spe)
        {
            throw spe;
        }
        catch (Exception e)
        {
            Globals.getTraceLog().println(1,"Admin_ServerInterface.getAllElementNames() - an ERROR occured:", e);
            throw new CommunicationException(10, ws);
        }
        finally
        {
            pos = null;
            pis = null;

            if (conn!=null) conn.closeConnection();
        }

        return result;
    }


    /**
        * Retrieves the blacklist checkstock image for the given document id and data.
        *
        * @param docId the document id
        * @param data the data sent with the request
        * @return the Blacklist_Checkstock received last, or null
        * @throws SP_Exception if a communication or object model error occurred
     */
    public Blacklist_Checkstock getBlacklistStockImage(String docId, byte[] data) throws SP_Exception
    {
        Vector                  response    = null;
        Blacklist_Checkstock   checkstock = null;
        Connection conn = null;
        PackageOutputStream     pos         = null;
        PackageInputStream      pis         = null;

        try {
            // Blacklist, payee and category requests use connection mode 2, and unlike the
            // configuration methods they throw on a wrong reply type without writing a trace line
            // first.
            conn    = Connection.getConnection(SB_Workspace.getCurrentWorkspace(), (short) 2);
            pos     = new PackageOutputStream(conn);

            // MessageA911 takes a list of data blocks, so the single data array is wrapped in a
            // one-element list.
            ArrayList<byte[]> imageData = new ArrayList<byte[]>();
            imageData.add( data);
            pos.addMessage(new MessageA911(docId, imageData));
            pos.send();

            pis        = new PackageInputStream(conn);
            pis.receive();
            response   = pis.getMessages();

            // Every reply must be of type 32 and is read as Message20; any other type ends the
            // call with CommunicationException 10.
            for (int i = 0; i < response.size(); i++) {
                if (((Message)response.elementAt(i)).gettype() != 32) {
                    throw new IOException("Wrong message type received.");
                }
                else {
                    Message20 resp = (Message20) response.elementAt(i);

                    // Each reply builds a new image and checkstock, so with several replies only
                    // the last checkstock is returned, and with no replies the result is null.
                    SB_CheckstockImage si = new SB_CheckstockImage(null);
                    si.setDocumentId(resp.strDocId);
                    si.setImageFormat(resp.bImgFormat);
                    si.setCheckstockImageType(new Byte(resp.bImgType));
                    si.setOpIdEntry(resp.strOpidEntry);
                    si.setImageData(resp.imageData);
                    // Width, height and image number are cast to short; a value outside the short
                    // range would wrap when cast.
                    si.setWidth((short) resp.iImgWidth);
                    si.setHeight((short) resp.iImgHeight);
                    si.setTimestampEntry(resp.tsTimestampEntry);
                    si.setIdent(resp.bIdent);
                    si.setValidFrom(resp.tsValidFrom);
                    si.setValidTo(resp.tsValidTo);
                    si.setCounterUsed(resp.iCounterUsed);
                    si.setImgDateExpiry(resp.imgDateExpiry);
                    si.setImgDateScanned(resp.imgDateScanned);
                    si.setImgValidFrom(resp.imgDateValid);
                    si.setImageNo((short) resp.iImgNo);

                    // The bank number stored in the checkstock comes from the reply, not from any
                    // value the caller sent.
                    checkstock = new Blacklist_Checkstock(resp.strBankNo, si);
                }
            }
        } catch (SP_Exception spe) {
            throw spe;
        } catch (Exception e) {
            // This group of methods logs only the stack trace before converting the failure into
            // CommunicationException 10.
            Globals.getTraceLog().printStackTrace( e);
            throw new CommunicationException(10, ws);
        } finally {
            response    = null;
            pos         = null;
            pis         = null;
            if (conn!=null)
                conn.closeConnection();
        }
        return checkstock;
    }
    /**
        * Retrieves all blacklist checkstock with the given blacklist checkstock ids.
        *
        * @param blacklistIdVec blacklist ids
        * @return Vector of Blacklist_Checkstock objects
        * @throws SP_Exception if a communication or object model error occurred
     */
    public Vector<Blacklist_Object> getBlacklistCheckstock(int[] blacklistIdVec, String bankNo, int counter) throws SP_Exception
    {
        Vector                  response    = null;
    Vector<Blacklist_Object> checkstockVec = new Vector<Blacklist_Object>();
    Connection conn = null;
        PackageOutputStream     pos         = null;
        PackageInputStream      pis         = null;

        try {
            conn    = Connection.getConnection(SB_Workspace.getCurrentWorkspace(), (short) 2);
            pos     = new PackageOutputStream(conn);

            // MessageA910 with ids, bank number and counter is also the request of
            // getPayeeCategories and getCategories; each of the three keeps a different image type
            // from the replies.
            pos.addMessage(new MessageA910(blacklistIdVec, bankNo, counter));
            pos.send();

            pis        = new PackageInputStream(conn);
            pis.receive();
            response   = pis.getMessages();

            for (int i = 0; i < response.size(); i++) {
                if (((Message)response.elementAt(i)).gettype() != 32) {
                    throw new IOException("Wrong message type received.");
                }
                else {
                    Message20 resp = (Message20) response.elementAt(i);

                    // Only image type 1 becomes a checkstock entry; type 2 replies are what
                    // getPayeeCategories keeps and type 3 what getCategories keeps, so other types
                    // are skipped here without error.
                    if (resp.bImgType == 1) {
                        SB_CheckstockImage si = new SB_CheckstockImage(null);
                        si.setDocumentId(resp.strDocId);
                        si.setImageFormat(resp.bImgFormat);
                        si.setCheckstockImageType(new Byte(resp.bImgType));
                        si.setOpIdEntry(resp.strOpidEntry);
                        si.setImageData(resp.imageData);
                        si.setWidth((short) resp.iImgWidth);
                        si.setHeight((short) resp.iImgHeight);
                        si.setTimestampEntry(resp.tsTimestampEntry);
                        si.setIdent(resp.bIdent);
                        si.setValidFrom(resp.tsValidFrom);
                        si.setValidTo(resp.tsValidTo);
                        si.setCounterUsed(resp.iCounterUsed);
                        si.setImgDateExpiry(resp.imgDateExpiry);
                        si.setImgDateScanned(resp.imgDateScanned);
                        si.setImgValidFrom(resp.imgDateValid);
                        si.setImageNo((short) resp.iImgNo);

                        // Entries keep the order of the replies; the result is empty, not null,
                        // when none qualifies.
                        checkstockVec.add(new Blacklist_Checkstock(resp.strBankNo, si));
                    }
                }
            }
        } catch (SP_Exception spe) {
            throw spe;
        } catch (Exception e) {
            Globals.getTraceLog().printStackTrace( e);
            throw new CommunicationException(10, ws);
        } finally {
            response    = null;
            pos         = null;
            pis         = null;
            if (conn!=null)
                conn.closeConnection();
        }
        return checkstockVec;
    }

    /**
        * Updates all blacklist checkstock.
        *
        * @param blacklistCheckstockVec the checkstock to update
        * @throws SP_Exception if a communication or object model error occurred
     */
    public void updateBlacklistCheckstock(Vector<Blacklist_Checkstock> blacklistCheckstockVec) throws SP_Exception
    {
    Vector                  response    = null;
    Connection conn = null;
        PackageOutputStream     pos         = null;
        PackageInputStream      pis         = null;

        try {
            // Uses the workspace held in ws, while the read methods above use
            // SB_Workspace.getCurrentWorkspace().
            conn    = Connection.getConnection(ws, (short) 2);
            pos     = new PackageOutputStream(conn);

            // One Message1A_BC per checkstock, tagged through setObjId with the object's cookie;
            // the server echoes that cookie, and the reply loop uses it to find the object again.
            for (int i = 0; i < blacklistCheckstockVec.size(); i++)
            {
                Blacklist_Checkstock m = blacklistCheckstockVec.get(i);

				Message1A_BC msg = new Message1A_BC(m);
                msg.setObjId(m.getCookie());
                pos.addMessage( msg);
            }

            // With an empty vector nothing is queued, so nothing is sent and the method returns
            // after closing the connection.
            if (!pos.isEmpty()) {
                pos.send();
                pis = new PackageInputStream(conn);
                pis.receive();
                response = pis.getMessages();

                // A null reply list maps to CommunicationException 10 and an empty one to 15, both
                // before any object is changed.
                if (response == null)
                    throw new CommunicationException(10, ws);
                else if (response.size() < 1)
                    throw new CommunicationException(15, ws);

                // The lookup table is keyed by cookie; if two checkstocks share a cookie, the
                // later one replaces the earlier and only it receives reply data.
                Hashtable<Integer, Blacklist_Checkstock> ht = getBlacklistCheckstockCookieTable(blacklistCheckstockVec);

                Enumeration<Message> e = response.elements();
                while (e.hasMoreElements())
                {
                    Message m = (Message) e.nextElement();
                    // Any reply not of type 42 aborts with CommunicationException 14; objects
                    // already updated by earlier replies in this loop keep their new values.
                    if (m.gettype()!=42)
                    {
                        Globals.getTraceLog().println(1,"Admin_ServerInterface.Verify - Unknown Message "+m.gettype()+" received (expected Message2A)");
                        throw new CommunicationException(14, ws);
                    }

                    Message2A m2A = (Message2A)m;
                    // Only replies whose object type is 'T' update an object; replies of other
                    // object types are passed over.
                    if (m2A.chObjectType == 'T')
                    {
                        // A cookie not present in the table yields null, and the setter that
                        // follows then fails, which the generic handler turns into
                        // CommunicationException 10.
                        Blacklist_Checkstock oTmp = ht.get(new Integer(m2A.iCookie));
                        // The server's object id becomes the image number, cast to short; validity
                        // window, entry timestamp and ident come from the reply, while the
                        // operator id is set locally to the current user's id.
                        oTmp.setImageNo((short) m2A.iObjId);
                        oTmp.setValidFrom(m2A.tsValidFrom);
                        oTmp.setValidTo(m2A.tsValidTo);
                        oTmp.setTimestampEntry(m2A.tsTimestampEntry);
                        oTmp.setIdent(m2A.bIdent);
                        oTmp.setOpIdEntry(ws.getCurrentUser().getUserId());
                    }
                }
            }
        } catch (SP_Exception spe) {
            throw spe;
        } catch (Exception e) {
            Globals.getTraceLog().printStackTrace(e);
            throw new CommunicationException(10, ws);
        } finally {
            response = null;
            pos = null;
            pis = null;
            if (conn!=null) conn.closeConnection();
        }
    }

    /**
        * Retrieves all payee categories with the given ids.
        *
        * @param payeeCategoryBlobIds payee category ids
        * @return Vector<PayeeCategory>
        * @throws SP_Exception if a communication or object model error occurred
     */
    public Vector<PayeeCategory> getPayeeCategories(int[] payeeCategoryBlobIds, String bankNo, int counter) throws SP_Exception
    {
        Vector                  response    = null;
        Vector<PayeeCategory> payeeCategoryVec = new Vector<PayeeCategory>();
        Connection conn = null;

        PackageOutputStream     pos         = null;
        PackageInputStream      pis         = null;

        try {
            conn    = Connection.getConnection( SB_Workspace.getCurrentWorkspace(), (short) 2);
            pos     = new PackageOutputStream( conn);

            // Same MessageA910 request as getBlacklistCheckstock; the difference lies only in
            // which replies are kept below.
            pos.addMessage(new MessageA910(payeeCategoryBlobIds, bankNo, counter));
            pos.send();

            pis        = new PackageInputStream(conn);
            pis.receive();
            response   = pis.getMessages();

            for (int i = 0; i < response.size(); i++) {
                if (((Message)response.elementAt(i)).gettype() != 32) {
                    throw new IOException("Wrong message type received.");
                }
                else {
                    Message20 resp = (Message20) response.elementAt(i);

                    // Only image type 2 becomes a payee category; other types are skipped, and the
                    // result is an empty vector when none match.
                    if (resp.bImgType == 2) {
                        // Built from the requested bankNo and the reply's document id, then given
                        // the reply's bank number through setBno; entry and validity metadata go
                        // to the nested NcDataObject rather than to the category itself.
                        PayeeCategory o = new PayeeCategory(bankNo, resp.strDocId);
                        o.setBno(resp.strBankNo);
                        o.setPayeeBlob(resp.imageData);
                        o.setDataFormat(resp.bImgFormat);
                        o.setDataType(resp.bImgType);
                        o.getNcDataObject().setOpIdEntry(resp.strOpidEntry);
                        o.getNcDataObject().setTimestampEntry(resp.tsTimestampEntry);
                        o.getNcDataObject().setIdent(resp.bIdent);
                        o.getNcDataObject().setValidFrom(resp.tsValidFrom);
                        o.getNcDataObject().setValidTo(resp.tsValidTo);
                        o.setDateDataExpiry(resp.imgDateExpiry);
                        o.setDateDataScanned(resp.imgDateScanned);
                        o.setDateDataValidFrom(resp.imgDateValid);
                        o.setDataNo((short) resp.iImgNo);
                        // Trace level 4 records every category added.
                        Globals.getTraceLog().println(4,
                                "Admin_ServerInterface.getPayeeCategories() - added payee category: " + o);
                        payeeCategoryVec.add( o);
                    }
                }
            }
        } catch (SP_Exception spe) {
            throw spe;
        } catch (Exception e) {
            Globals.getTraceLog().printStackTrace( e);
            throw new CommunicationException(10, ws);
        } finally {
            response    = null;
            pos         = null;
            pis         = null;
            if (conn!=null)
                conn.closeConnection();
        }
        return payeeCategoryVec;
    }


    /**
     * Updates all payee categories
     *
     * @param payeeCategoryVec the payee categories to update
     */
    public void updatePayeeCategories(Vector<PayeeCategory> payeeCategoryVec) throws SP_Exception
    {
        Vector                  response = null;
        Connection conn = null;
        PackageOutputStream     pos      = null;
        PackageInputStream      pis      = null;

        try {
            // Uses ws, like updateBlacklistCheckstock, for the connection.
            conn = Connection.getConnection( ws, (short) 2);
            pos = new PackageOutputStream( conn);

            for (int i = 0; i < payeeCategoryVec.size(); i++)
            {
                PayeeCategory m = payeeCategoryVec.get(i);

                Message1A_PC msg = new Message1A_PC(m);
                // The cookie comes from the nested NcDataObject, and getPayeeCategoriesCookieTable
                // reads it from the same place, so sent messages and reply lookups agree.
                msg.setObjId(m.getNcDataObject().getCookie());
                pos.addMessage(msg);
            }

            // An empty vector sends nothing; a null reply list gives 10 and an empty one 15.
            if (!pos.isEmpty()) {
                pos.send();

                pis = new PackageInputStream(conn);
                pis.receive();
                response = pis.getMessages();

                if (response == null)
                    throw new CommunicationException(10, ws);
                else if (response.size() < 1)
                    throw new CommunicationException(15, ws);

                Hashtable<Integer, PayeeCategory> ht = getPayeeCategoriesCookieTable(payeeCategoryVec);

                Enumeration<Message> e = response.elements();
                while (e.hasMoreElements()) {
                    Message m = (Message) e.nextElement();
                    // A reply not of type 42 aborts with 14, leaving earlier updates in place.
                    if (m.gettype()!=42) {
                        Globals.getTraceLog().println(1,"Admin_ServerInterface.Verify - Unknown Message "+m.gettype()+" received (expected Message2A)");
                        throw new CommunicationException(14, ws);
                    }

                    Message2A m2A = (Message2A)m;
                    if (m2A.chObjectType == 'T') {
                        // A reply cookie missing from the table leads to a null lookup and ends as
                        // CommunicationException 10.
                        PayeeCategory oTmp = ht.get(new Integer(m2A.iCookie));
                        // The server's object id becomes the data number, cast to short; validity,
                        // timestamp and ident go into the NcDataObject, and the operator id is the
                        // current user's id.
                        oTmp.setDataNo((short) m2A.iObjId);
                        oTmp.getNcDataObject().setValidFrom(m2A.tsValidFrom);
                        oTmp.getNcDataObject().setValidTo(m2A.tsValidTo);
                        oTmp.getNcDataObject().setTimestampEntry(m2A.tsTimestampEntry);
                        oTmp.getNcDataObject().setIdent(m2A.bIdent);
                        oTmp.getNcDataObject().setOpIdEntry(ws.getCurrentUser().getUserId());
                    }
                }
            }
        } catch (SP_Exception spe) {
            throw spe;
        } catch (Exception e) {
            Globals.getTraceLog().printStackTrace(e);
            throw new CommunicationException(10, ws);
        } finally {
            response = null;
            pos = null;
            pis = null;
            if (conn != null)
                conn.closeConnection();
        }
    }


    /**
     * Retrieves the account categories
     *
     * @param ids account categories ids
     * @return Categories
     */
    public Categories getCategories(int[] ids, String bankNo, int counter) throws SP_Exception
    {
        Vector                  response = null;
        Categories              categories = null;
        Connection conn = null;
        PackageOutputStream     pos      = null;
        PackageInputStream      pis      = null;

        try {
            conn = Connection.getConnection( SB_Workspace.getCurrentWorkspace(), (short) 2);
            pos = new PackageOutputStream( conn);
            // Same MessageA910 request again; this method keeps only image type 3.
            pos.addMessage(new MessageA910(ids, bankNo, counter));
            pos.send();
            pis = new PackageInputStream( conn);
            pis.receive();

            response = pis.getMessages();
            for (int i = 0; i < response.size(); i++) {
                if (((Message)response.elementAt(i)).gettype() != 32)
                    throw new IOException("Wrong message type received.");

                Message20 resp = (Message20) response.elementAt(i);
                // Each type 3 reply replaces the previous result, so the last one wins; with none
                // the method returns null.
                if (resp.bImgType == 3) {
                    // The categories object is keyed by the reply's bank number, not by the bankNo
                    // argument.
                    Categories tmpCategories = new Categories(resp.strBankNo);
                    tmpCategories.setCategoriesBlob(resp.imageData);
                    tmpCategories.setDataFormat(resp.bImgFormat);
                    tmpCategories.setDataType(resp.bImgType);
                    tmpCategories.getNcDataObject().setOpIdEntry(resp.strOpidEntry);
                    tmpCategories.getNcDataObject().setTimestampEntry(resp.tsTimestampEntry);
                    tmpCategories.getNcDataObject().setIdent(resp.bIdent);
                    tmpCategories.getNcDataObject().setValidFrom(resp.tsValidFrom);
                    tmpCategories.getNcDataObject().setValidTo(resp.tsValidTo);
                    tmpCategories.setDateDataExpiry(resp.imgDateExpiry);
                    tmpCategories.setDateDataScanned(resp.imgDateScanned);
                    tmpCategories.setDateDataValidFrom(resp.imgDateValid);
                    tmpCategories.setDataNo((short) resp.iImgNo);
                    categories = tmpCategories;
                }
            }
        } catch (SP_Exception spe) {
            throw spe;
        } catch (Exception e) {
            Globals.getTraceLog().printStackTrace( e);
            throw new CommunicationException(10, ws);
        } finally {
            response = null;
            pos = null;
            pis = null;
            if (conn!=null)
                conn.closeConnection();
        }
        return categories;
    }


    /**
     * Updates the account categories
     *
     * @param categories the account categories
     */
    public void updateCategories(Categories categories) throws SP_Exception
    {
        Vector                  response = null;
        Connection conn = null;
        PackageOutputStream     pos      = null;
        PackageInputStream      pis      = null;

        try {
            conn = Connection.getConnection( ws, (short) 2);
            pos = new PackageOutputStream( conn);

            // A single message for the one categories object, tagged with its NcDataObject cookie.
            Message1A_C msg = new Message1A_C(categories);
            msg.setObjId(categories.getNcDataObject().getCookie());
            pos.addMessage( msg);

            if (!pos.isEmpty()) {
                pos.send();

                pis = new PackageInputStream(conn);
                pis.receive();
                response = pis.getMessages();

                // Exactly one reply is accepted: null gives 10, none gives 15 and more than one
                // gives 14, all before the object is touched.
                if (response == null)
                    throw new CommunicationException(10, ws);
                else if (response.size() < 1)
                    throw new CommunicationException(15, ws);
                else if (response.size() > 1)
                    throw new CommunicationException( 14, ws);

                Enumeration<Message> e = response.elements();
                while (e.hasMoreElements()) {
                    Message m = (Message) e.nextElement();
                    if (m.gettype()!=42) {
                        Globals.getTraceLog().println( 1,"Admin_ServerInterface.Verify - Unknown Message "+m.gettype()+" received (expected Message2A)");
                        throw new CommunicationException(14, ws);
                    }

                    Message2A m2A = (Message2A)m;
                    if (m2A.chObjectType == 'T') {
                        // The reply is applied to the passed object directly; its cookie is not
                        // compared with the one sent.
                        Categories oTmp = categories;
                        // The server's object id becomes the data number, cast to short, and the
                        // operator id is set to the current user's id.
                        oTmp.setDataNo((short) m2A.iObjId);
                        oTmp.getNcDataObject().setValidFrom(m2A.tsValidFrom);
                        oTmp.getNcDataObject().setValidTo(m2A.tsValidTo);
                        oTmp.getNcDataObject().setTimestampEntry(m2A.tsTimestampEntry);
                        oTmp.getNcDataObject().setIdent(m2A.bIdent);
                        oTmp.getNcDataObject().setOpIdEntry(ws.getCurrentUser().getUserId());
                    }
                }
            }
        } catch (SP_Exception spe) {
            throw spe;
        } catch (Exception e) {
            Globals.getTraceLog().printStackTrace( e);
            throw new CommunicationException(10, ws);
        } finally {
            response = null;
            pos = null;
            pis = null;
            if (conn != null)
                conn.closeConnection();
        }
    }


    /**
     * Retrieves the complete user rights information for all users and groups.
     *
     * @param from timestamp from
     * @param to   timestamp to
     * @return the audit data
     */
    public ArrayList getUserRightsAuditData(Timestamp from, Timestamp to) throws SP_Exception
    {
        // Audit form: the request carries the from/to window.
        return getUserRightsData(true, from, to);
    }


    /**
     * Retrieves the complete user rights information for all users and groups.
     *
     * @return the complete user rights data
     */
    public ArrayList getUserRightsData() throws SP_Exception
    {
        // Current-state form: the request has no time window and both timestamps are null.
        return getUserRightsData(false, null, null);
    }


    /**
     * Retrieves the complete user rights information for all users and groups.
     * <br>The result contains all received objects, followed by a Hashtable
     * which maps the object ids to the corresponding users and groups.
     *
     * @param fromTo      if true, audit data will be loaded
     * @param from        timestamp from
     * @param to          timestamp to
     * @return the complete user rights data
    */
    @SuppressWarnings("unchecked")
    private ArrayList getUserRightsData(boolean fromTo, Timestamp from, Timestamp to) throws SP_Exception
    {
        // Collects every decoded object in reply order; the id map is appended as its very last
        // element, so callers find it at index size()-1, e.g. 5 received objects give a list of 6.
        ArrayList               tmp               = new ArrayList();
        // Keyed by each reply's object id and filled only with groups ('1') and users ('U'); the
        // other object kinds appear in the list alone.
        Hashtable               userHT            = new Hashtable();

        Vector                  response          = null;
        Connection conn = null;
        PackageOutputStream     pos               = null;
        PackageInputStream      pis               = null;

        try {
            // User rights use connection mode 1 and the workspace held in ws.
            conn = Connection.getConnection( ws, (short) 1);
            pos  = new PackageOutputStream( conn);
            Message12 msg;
            // Audit mode builds the request with REQ_AUDIT_DATA and the window; otherwise
            // Message12 is built with true alone.
            if (fromTo)
                msg = new Message12( SB_ServerInterface.REQ_AUDIT_DATA, from, to);
            else
                msg = new Message12( true);
            pos.addMessage( msg);
            pos.send();

            pis = new PackageInputStream( conn);
            pis.receive();
            response = pis.getMessages();

            for (int i = 0; i < response.size(); i++) {
                // Every reply must be of type 36 and is read as Message24; any other type ends the
                // call with CommunicationException 10.
                if (((Message)response.elementAt(i)).gettype() != 36)
                    throw new IOException("Wrong message type received.");

                Message24 m24 = (Message24) response.elementAt(i);
                // The object type char selects which accessor reads the payload; unknown chars are
                // skipped without error.
                switch (m24.getObjectType()) {
                    case '0':
                        tmp.add( m24.getProtocol());
                        break;
                    case '1':
                        SB_UserGroup ug = m24.getGroup();
                        tmp.add( ug);
                        userHT.put(m24.getObjId(), ug);
                        break;
                    case '2':
                        tmp.add( m24.getRight());
                        break;
                    case '3':
                        tmp.add( m24.getGroupMembership());
                        break;
                    case '4':
                        tmp.add( m24.getUserAccess());
                        break;
                    case '5':
                        tmp.add( m24.getGroupAccess());
                        break;
                    case 'U':
                        SP_User u = m24.getUser();
                        tmp.add( u);
                        userHT.put(m24.getObjId(), u);
                        break;
                    case 'E':
                        tmp.add( m24.getExtension());
                        break;
                    default:
                        break;
                }
            }
        } catch (SP_Exception spe) {
            throw spe;
        } catch (Exception e) {
            Globals.getTraceLog().printStackTrace( e);
            throw new CommunicationException(10, ws);
        } finally {
            response = null;
            pos = null;
            pis = null;
            if (conn!=null) conn.closeConnection();
        }

        // Reached only when no exception was thrown, so the map is appended exactly once.
        tmp.add(userHT);
        return (tmp);
    }


    /**
     * Saves all user rights into the database.
     * <br>The given lists will be updated with the new OIDs.
     * <br>The OIDs will be set in the GroupMember- and UserAccess-lists too.
     * <br>Returns the group memberships, user access and group access objects sent back by the server.
     *
     * @param users  A list of SP_Users
     * @param groups A list of user groups
     * @param rights A list of rights
     * @return       A list of group memberships, user access and group access objects
     */
    @SuppressWarnings("unchecked")
    public ArrayList saveUserRightData(ArrayList users, ArrayList groups, ArrayList rights) throws SP_Exception
    {
        Vector    response = null;
        Connection conn = null;
        PackageOutputStream     pos         = null;
        PackageInputStream      pis         = null;
        SP_User                 user        = null;
        SB_UserGroup            usergroup   = null;
        SB_Right                right       = null;
        SB_UserAccess           userAccess  = null;
        ArrayList               returnAL    = new ArrayList();

        try {
            conn = Connection.getConnection(ws, (short) 1);
            pos  = new PackageOutputStream(conn);
            // Three passes into one package: modification 2 first, then 4, then 1, so a single
            // send carries the whole change set. Because pass 1 runs last, an access entry it
            // switches from 1 to 2 is not picked up again by the earlier pass 2.
            addUserRightsMessages(users, groups, rights, pos, (byte) 2);
            addUserRightsMessages(users, groups, rights, pos, (byte) 4);
            addUserRightsMessages(users, groups, rights, pos, (byte) 1);

            // If no object has a pending modification, nothing is sent and an empty list is
            // returned; the caller's objects stay unchanged.
            if (!pos.isEmpty()) {
                pos.send();
                pis = new PackageInputStream(conn);
                pis.receive();
                response = pis.getMessages();
                // Null replies give CommunicationException 10 and an empty reply list 15.
                if (response == null)
                    throw new CommunicationException(10, ws);
                else if (response.size() < 1)
                    throw new CommunicationException(15, ws);

                Enumeration<Message> e = response.elements();
                while (e.hasMoreElements()) {
                    Message m = (Message) e.nextElement();
                    // Type 42 replies report new oids in bIdent, matched by cookie; the object
                    // type char picks the collection to search.
                    if (m.gettype()==42) {
                        Message2A m2A = (Message2A)m;
                        // For a user, the new oid is first pushed into that user's membership in
                        // every group and into each of its access entries, then set on the user,
                        // so links made by the old oid are rewritten before it changes. The
                        // password request flag is reset to REQ_PASSWORD_UNCHANGED once the server
                        // confirms the user.
                        if (m2A.chObjectType == 'U') {
                            for (int i = 0; i < users.size(); i++) {
                                user = (SP_User) users.get(i);
                                if (user.getCookie() == m2A.iCookie) {
                                    user.setPasswordRequestFlag(SB_ServerInterface.REQ_PASSWORD_UNCHANGED);
                                    for (int j = 0; j < groups.size(); j++) {
                                        SB_GroupMembership ntmp;
                                        ntmp = ((SB_UserGroup) groups.get(j)).getGroupMembershipOfUser(user);
                                        if (ntmp != null)
                                            ntmp.setUserOid(m2A.bIdent);
                                    }
                                    for (int k = 0; k < user.getAccessList().size(); k++)
                                        ((SB_UserAccess) user.getAccessList().get(k)).setUserOid(m2A.bIdent);
                                    user.setOid(m2A.bIdent);
                                    break;
                                }
                            }
                        } else if (m2A.chObjectType == '4') {
                            // The break ends only the scan of one user's access list; the outer
                            // loop goes on through the remaining users.
                            for (int i = 0; i < users.size(); i++) {
                                user = (SP_User)users.get(i);
                                for (int j = 0; j < user.getAccessList().size(); j++) {
                                    userAccess = (SB_UserAccess)user.getAccessList().get(j);
                                    if (userAccess.getCookie()==m2A.iCookie) {
                                        userAccess.setOid(m2A.bIdent);
                                        break;
                                    }
                                }
                            }
                        } else if (m2A.chObjectType == '2') {
                            // Access entries are relinked by comparing their right oid with the
                            // right's current oid, which is why right.setOid runs last; setting it
                            // first would compare against the new value and relink nothing.
                            for (int i = 0; i < rights.size(); i++) {
                                right = (SB_Right) rights.get(i);
                                if (right.getCookie() == m2A.iCookie) {
                                    SB_UserAccess ua;
                                    for (int j = 0; j < users.size(); j++) {
                                        user = (SP_User)users.get(j);
                                        for (int k = 0; k < user.getAccessList().size(); k++) {
                                            ua = (SB_UserAccess)user.getAccessList().get(k);
                                            if (Globals.isEqual(ua.getRightOid(), right.getOid()))
                                                ua.setRightOid(m2A.bIdent);
                                        }
                                    }
                                    for (int j = 0; j < groups.size(); j++) {
                                        usergroup = (SB_UserGroup)groups.get(j);
                                        SB_GroupAccess ga;
                                        for (int k = 0; k < usergroup.getAccessList().size(); k++) {
                                            ga = (SB_GroupAccess)usergroup.getAccessList().get(k);
                                            if (Globals.isEqual(ga.getRightOid(), right.getOid()))
                                                ga.setRightOid(m2A.bIdent);
                                        }
                                    }
                                    right.setOid(m2A.bIdent);
                                    break;
                                }
                            }
                        } else if (m2A.chObjectType == '1') {
                            // Memberships and access entries of the group get the new group oid
                            // before the group's own oid is set.
                            for (int i = 0; i < groups.size(); i++) {
                                usergroup = (SB_UserGroup)groups.get(i);
                                if (usergroup.getCookie()==m2A.iCookie) {
                                    for (int j = 0; j < usergroup.getMemberships().size(); j++)
                                        ((SB_GroupMembership)usergroup.getMemberships().get(j)).setGroupOid(m2A.bIdent);
                                    for (int j = 0; j < usergroup.getAccessList().size(); j++)
                                        ((SB_GroupAccess)usergroup.getAccessList().get(j)).setGroupOid(m2A.bIdent);
                                    usergroup.setOid(m2A.bIdent);
                                    break;
                                }
                            }
                        } else if (m2A.chObjectType == '5') {
                            // Group access entries are matched by cookie across all groups; the
                            // break again ends only the inner scan.
                            for (int i = 0; i < groups.size(); i++) {
                                usergroup = (SB_UserGroup)groups.get(i);
                                for (int j = 0; j < usergroup.getAccessList().size(); j++) {
                                    SB_GroupAccess ga = (SB_GroupAccess)usergroup.getAccessList().get(j);
                                    if (ga.getCookie()==m2A.iCookie) {
                                        ga.setOid(m2A.bIdent);
                                        break;
                                    }
                                }
                            }
                        } else if (m2A.chObjectType == '3') {
                            // Group memberships are matched the same way; a cookie that matches
                            // nothing is ignored.
                            for (int i = 0; i < groups.size(); i++) {
                                usergroup = (SB_UserGroup)groups.get(i);
                                for (int j = 0; j < usergroup.getMemberships().size(); j++) {
                                    SB_GroupMembership gm = (SB_GroupMembership)usergroup.getMemberships().get(j);
                                    if (gm.getCookie() == m2A.iCookie) {
                                        gm.setOid(m2A.bIdent);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (m.gettype() == 36) {
                        Message24 m24 = (Message24)m;
                        switch (m24.getObjectType()) {
                            case '4':
                                returnAL.add( m24.getUserAccess());
                                break;
                            case '5':
                                returnAL.add( m24.getGroupAccess());
                                break;
                            case '3':
                                returnAL.add( m24.getGroupMembership());
                                break;
                        }
                    } else {
                        // Any reply that is neither type 42 nor 36 aborts with 14; oids already
                        // written by earlier replies stay in the caller's objects.
                        Globals.getTraceLog().println(1,"SB_ServerInterface.Verify - Unknown Message "+m.gettype()+" received (expected Message2A)");
                        throw new CommunicationException(14, ws);
                    }
                }
            }
        } catch (SP_Exception spe) {
            throw spe;
        } catch (Exception e) {
            Globals.getTraceLog().printStackTrace( e);
            throw new CommunicationException(10, ws);
        } finally {
            response = null;
            pos = null;
            pis = null;
            user = null;
            usergroup = null;
            right = null;
            userAccess = null;
            if (conn!=null)
                conn.closeConnection();
        }
        return returnAL;
    } // End saveUserRightData()
    //------------------------------------------------------------------------------------



   /**
    * Adds messages, containing user rights data to be send to server, to the given PackageOutputStream
    *
    * @param users
    * @param groups
    * @param rights
    * @param pos
    * @param modificationMode
    */
    private void addUserRightsMessages(ArrayList users, ArrayList groups, ArrayList rights, PackageOutputStream pos, byte modificationMode)
    {
        // Only objects whose modification equals modificationMode are queued; the caller invokes
        // this once per mode, so each object is sent in at most one pass.
        if (modificationMode == 4)
        {
            // in delete mode the rights are sent first, then the users and the groups
            SB_Right right = null;
            for (int i=0; i < rights.size(); i++)
            {
                right = (SB_Right)rights.get(i);
                // Rights in mode 4 are queued without a cookie, and saveUserRightData matches its
                // rights by cookie.
                if (right.getModification() == modificationMode)
                    pos.addMessage( new Message1D( right, REQ_PASSWORD_UNCHANGED));
            }

            SP_User user = null;
            for (int i=0; i < users.size(); i++)
            {
                user = (SP_User)users.get(i);
                if (user.getModification() == modificationMode)
                {
                    // Users in mode 4 go with REQ_PASSWORD_OVERRIDE; every other message in this
                    // branch uses REQ_PASSWORD_UNCHANGED.
                    Message1D m = new Message1D( user, REQ_PASSWORD_OVERRIDE);
                    pos.addMessage( m);
                    // The cookie set here is the value saveUserRightData compares with iCookie in
                    // the replies.
                    m.setObjId( user.getCookie());

                    // An SB_Extension message directly follows its owner and carries the owner's
                    // cookie, field count cast to short, modification, ident and the historize and
                    // update-all flags.
                    if (user.getExtendedFields().size() > 0)
                    {
                        SB_Extension ext = new SB_Extension( user.getCookie(), user.getExtendedFields());
                        ext.setNumFields( (short)user.getExtendedFields().size());
                        ext.setModification( user.getModification());
                        ext.setIdent( user.getIdent());
                        ext.setHistorize( user.isHistorize()); 
                        ext.setUpdateAll( user.isUpdateAll());
                        pos.addMessage( new Message1D( ext, REQ_PASSWORD_UNCHANGED));
                    }
                }
                // The access scan runs for every user, including users that are not themselves in
                // mode 4.
                UserAccess:
                for (Iterator it = user.getAccessList().iterator(); it.hasNext();)
                {
                    SB_UserAccess ua = (SB_UserAccess)it.next();
                    if (ua.getModification() == modificationMode)
                    {
                        // Removal goes through the iterator, which keeps the loop valid; the entry
                        // is also gone from the caller's user object after the call.
                        if (ua.getAccess() == '0')
                        {
                            // if we find user rights with no rights in delete mode we can
                            // omit them at all
                            it.remove();
                            continue UserAccess;
                        }
                        pos.addMessage( new Message1D( ua, REQ_PASSWORD_UNCHANGED));
                    }
                }
            }

            // Groups come after all users in this branch.
            for (int i=0; i < groups.size(); i++)
            {
                SB_UserGroup group = (SB_UserGroup)groups.get(i);
                if (group.getModification() == modificationMode)
                {
                    Message1D m = new Message1D( group, REQ_PASSWORD_UNCHANGED);
                    pos.addMessage( m);
                    m.setObjId( group.getCookie());

                    if (group.getExtendedFields().size() > 0)
                    {
                        SB_Extension ext = new SB_Extension( group.getCookie(), group.getExtendedFields());
                        ext.setNumFields( (short)group.getExtendedFields().size());
                        ext.setModification( group.getModification());
                        ext.setIdent( group.getIdent());
                        ext.setHistorize( group.isHistorize()); 
                        ext.setUpdateAll( group.isUpdateAll());
                        pos.addMessage( new Message1D( ext, REQ_PASSWORD_UNCHANGED));
                    }
                }
                // Memberships are checked for every group, whatever the group's own modification.
                for (int j=0; j < group.getMemberships().size(); j++)
                {
                    SB_GroupMembership gm = (SB_GroupMembership)group.getMemberships().get(j);
                    if (gm.getModification() == modificationMode)
                        pos.addMessage( new Message1D( gm, REQ_PASSWORD_UNCHANGED));
                }
                // Group access entries with access '0' are removed from the caller's group in the
                // same way as user access entries.
                GroupAccess:
                for (Iterator it = group.getAccessList().iterator(); it.hasNext();)
                {
                    SB_GroupAccess ga = (SB_GroupAccess)it.next();
                    if (ga.getModification() == modificationMode)
                    {
                        if (ga.getAccess() == '0')
                        {
                            // if we find group rights with no rights in delete mode we can
                            // omit them at all
                            it.remove();
                            continue GroupAccess;
                        }
                        pos.addMessage( new Message1D( ga, REQ_PASSWORD_UNCHANGED));
                    }
                }
            }
        }
        else
        {
            // In every other mode the order is reversed: for each group its memberships and access
            // entries come before the group and its extension, then for each user its access
            // entries come before the user and its extension, and rights come last.
            for (int i=0; i < groups.size(); i++)
            {
                SB_UserGroup group = (SB_UserGroup)groups.get(i);
                for (int j=0; j < group.getMemberships().size(); j++)
                {
                    SB_GroupMembership gm = (SB_GroupMembership)group.getMemberships().get(j);
                    if (gm.getModification() == modificationMode)
                        pos.addMessage(new Message1D( gm, REQ_PASSWORD_UNCHANGED));  
                }
                for (int j=0; j < group.getAccessList().size(); j++)
                {
                    SB_GroupAccess ga = (SB_GroupAccess)group.getAccessList().get(j);
                    if (ga.getModification() == modificationMode)
                    {
                        // inserted group rights without any right are sent as modified
                        if ((ga.getModification() == 1) && (ga.getAccess() == '0'))
                            ga.setModification((byte) 2);
                        // The message is built after the switch, so it carries 2, and the object
                        // keeps 2 afterwards.
                        pos.addMessage( new Message1D( ga, REQ_PASSWORD_UNCHANGED));
                    }
                }
                if (group.getModification() == modificationMode)
                {
                    Message1D m = new Message1D( group, REQ_PASSWORD_UNCHANGED);
                    pos.addMessage(m);
                    m.setObjId( group.getCookie());

                    if (group.getExtendedFields().size() > 0)
                    {
                        SB_Extension ext = new SB_Extension( group.getCookie(), group.getExtendedFields());
                        ext.setNumFields( (short)group.getExtendedFields().size());
                        ext.setModification( group.getModification());
                        ext.setIdent( group.getIdent());
                        ext.setHistorize( group.isHistorize());  
                        ext.setUpdateAll( group.isUpdateAll());
                        pos.addMessage( new Message1D( ext, REQ_PASSWORD_UNCHANGED));
                    }
                }
            }

            for (int i=0; i < users.size(); i++)
            {
                SP_User user = (SP_User)users.get(i);
                for (int j=0; j < user.getAccessList().size(); j++)
                {
                    SB_UserAccess ua = (SB_UserAccess)user.getAccessList().get(j);
                    if (ua.getModification() == modificationMode)
                    {
                        // inserted user rights without any right are sent as modified
                        if ((ua.getModification() == 1) && (ua.getAccess() == '0'))
                            ua.setModification((byte) 2);
                        // As with groups, a user access entry switched from 1 to 2 is sent once,
                        // carrying 2, and keeps 2 afterwards.
                        pos.addMessage(new Message1D( ua, REQ_PASSWORD_UNCHANGED));  
                    }
                }
                if (user.getModification() == modificationMode)
                {
                    // Use the password request flag for new users.
                    // for existing users it is always set to be unchanged.
                    Message1D m = new Message1D( user, 
                            (user.getModification() == 1) 
                            ? user.getPasswordRequestFlag() : REQ_PASSWORD_UNCHANGED);
                    // The cookie lets saveUserRightData find this user again when the type 42
                    // reply arrives.
                    pos.addMessage( m);
                    m.setObjId( user.getCookie());

                    if (user.getExtendedFields().size() > 0)
                    {
                        SB_Extension ext = new SB_Extension( user.getCookie(), user.getExtendedFields());
                        ext.setNumFields( (short)user.getExtendedFields().size());
                        ext.setModification( user.getModification());
                        ext.setIdent( user.getIdent());
                        ext.setHistorize( user.isHistorize()); 
                        ext.setUpdateAll( user.isUpdateAll());
                        pos.addMessage( new Message1D( ext, REQ_PASSWORD_UNCHANGED));
                    }
                }
            }

            // Rights are queued last here, after every object that may refer to them.
            for (int i=0; i < rights.size(); i++)
            {
                SB_Right right = (SB_Right)rights.get(i);
                if (right.getModification() == modificationMode)
                    pos.addMessage( new Message1D( right, REQ_PASSWORD_UNCHANGED));
            }
        }
    } // End addUserRightsMessages()
    //------------------------------------------------------------------------------------


    //------------------------------------------------------------------------------------
    /**
    * Retrieves the Blacklist cookies as Hashtable
    *
    * @param checkstock Vector
    * @return Hashtable with Cookies
    */
    protected Hashtable<Integer, Blacklist_Checkstock> getBlacklistCheckstockCookieTable(Vector<Blacklist_Checkstock> vec)
    {
        // Initial capacity is the vector size; on duplicate cookies the later object replaces the
        // earlier, so only that one receives reply data.
        Hashtable<Integer, Blacklist_Checkstock> ht = new Hashtable<Integer, Blacklist_Checkstock>(vec.size());
        Enumeration<Blacklist_Checkstock> e = vec.elements();
        while (e.hasMoreElements()) {
            Blacklist_Checkstock tmp = e.nextElement();
            ht.put(new Integer(tmp.getCookie()), tmp);
        }
        return ht;
    }

    //------------------------------------------------------------------------------------
    /**
    * Retrieves the PayeeCategory cookies as Hashtable
    *
    * @param payeeCategory Vector
    * @return Hashtable with Cookies
    */
    protected Hashtable<Integer, PayeeCategory> getPayeeCategoriesCookieTable(Vector<PayeeCategory> vec)
    {
        // The key is the NcDataObject cookie, the same value updatePayeeCategories passes to
        // setObjId.
        Hashtable<Integer, PayeeCategory> ht = new Hashtable<Integer, PayeeCategory>(vec.size());
        Enumeration<PayeeCategory> e = vec.elements();
        while (e.hasMoreElements()) {
            PayeeCategory tmp = e.nextElement();
            ht.put(new Integer(tmp.getNcDataObject().getCookie()), tmp);
        }
        return ht;
    } // End getPayeeCategoriesCookieTable()


    /**
     * Load the licence report.
     *
     * @param date the report date
     * @return list of operating numbers to report
     */
    public List<LIC_Parameter> getLicenceReport(Date date) throws SP_Exception
    {
        // Empty, not null, if neither query returns entries.
        List<LIC_Parameter> operatingNumbers = new ArrayList<LIC_Parameter>();
        Vector                  response = null;
        Connection conn = null;

        PackageOutputStream     pos = null;
        PackageInputStream      pis = null;

        // First query on connection mode 2: every reply must be of type -88 and becomes one
        // LIC_Parameter holding the report id and the actual volume.
        try
        {
        // create connection and init streams
            conn = Connection.getConnection( SB_Workspace.getCurrentWorkspace(), (short) 2);
            pos = new PackageOutputStream( conn);

            pos.addMessage(new MessageA800(date));

        // exchange data with server
            pos.send();
            pis = new PackageInputStream( conn);
            pis.receive();

            response = pis.getMessages();

        // check and parse response msg
            MessageA801 resp;

            for (int i = 0; i < response.size(); i++)
            {
                if (((Message)response.elementAt(i)).gettype() != -88)
                {
                    throw new IOException("Wrong message type received.");
                } else
                {
                    resp = (MessageA801)response.elementAt(i);
                    LIC_Parameter lp = new LIC_Parameter(resp.getReportId());
                    lp.setActualVolume(resp.getActualVolume());
                    operatingNumbers.add(lp);
                }
            }
        } catch (SP_Exception spe)
        {
            throw spe;
        } catch (Exception e)
        {
            Globals.getTraceLog().printStackTrace( e);
            throw new CommunicationException(10, ws);
        } finally
        {
            pos = null;
            pis = null;

            if (conn!=null) conn.closeConnection();
        }

        // additional report when SignCheck is enabled
        Boolean signCheckEnabled = (Boolean)ws.ph.getProperty("SignCheck.Enabled", 0, null, "kernel");
        // When the SignCheck.Enabled kernel property is true, the same request is repeated on
        // connection mode 4 and its entries are appended to the same list, so the list holds the
        // mode-2 entries followed by the mode-4 ones.
        if (signCheckEnabled.booleanValue())
        {
            try
            {
            // create connection and init streams
                conn = Connection.getConnection( SB_Workspace.getCurrentWorkspace(), (short) 4);
                pos = new PackageOutputStream( conn);

                pos.addMessage(new MessageA800(date));

            // exchange data with server
                pos.send();
                pis = new PackageInputStream( conn);
                pis.receive();

                response = pis.getMessages();

            // check and parse response msg
                MessageA801 resp;

                // The second query's replies are checked exactly like the first; a wrong type
                // there discards both results and ends with CommunicationException 10.
                for (int i = 0; i < response.size(); i++)
                {
                    if (((Message)response.elementAt(i)).gettype() != -88)
                    {
                        throw new IOException("Wrong message type received.");
                    } else
                    {
                        resp = (MessageA801)response.elementAt(i);
                        LIC_Parameter lp = new LIC_Parameter(resp.getReportId());
                        lp.setActualVolume(resp.getActualVolume());
                        operatingNumbers.add(lp);
                    }
                }
            } catch (SP_Exception spe)
            {
                throw spe;
            } catch (Exception e)
            {
                Globals.getTraceLog().printStackTrace( e);
                throw new CommunicationException(10, ws);
            } finally
            {
                pos = null;
                pis = null;

                if (conn!=null) conn.closeConnection();
            }
        }

        // With the property false, only the mode-2 entries are returned.
        return operatingNumbers;
    }
} // End Admin_ServerInterface
//------------------------------------------------------------------------------------
