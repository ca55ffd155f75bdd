/*
 * Keeps one server connection open through a Transport and moves JSON messages both ways across
 * it. Incoming commands reach handleCommand, which picks a branch by the command field and passes
 * the work to the experiment manager, the command handler, the connection runner or a reply
 * method. Outgoing messages either go straight out through sendMessage or go through dispatch,
 * which holds them in pendingEvents until a start command sets waiting and drains the buffer.
 * Connecting needs the stopped, suspended and paused flags all cleared, and paused starts true, so
 * nothing connects until setPaused(false) is called.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {
    /**
     * Shared static switch read at the start of several methods: while it is zero each matched
     * command branch returns, and while it is nonzero loops stop after their first element and
     * branches fall through to later checks.
     */
    public static int branchFlag;
    TaskRunner storeOwner;
    static final String logTag;
    final String appKey;
    private final ConnectionRunner connectionRunner;
    final String deviceId;
    final String environment;
    private boolean paused;
    private boolean suspended;
    final Transport transport;
    CommandHandler commandHandler;
    /**
     * Holds messages passed to dispatch before waiting becomes true; drainQueue empties it.
     */
    private final EventBuffer<JSONObject> pendingEvents;
    /**
     * False until a start command is handled; once true, dispatch sends at once instead of
     * buffering.
     */
    private boolean waiting;
    /**
     * Set only by stop and never cleared here, so a stopped uploader never connects again.
     */
    private boolean stopped;
    private final ExperimentManager manager;
    /**
     * Decoded constants looked up by position everywhere in the class (field names, command names,
     * log text), so their order must match every index used below.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        // The decoded array has the same length as the source, so each index keeps its meaning.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
        logTag = EventUploader.class.getSimpleName();
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the character position, for example position 7 gives 7 % 5 = 2
            // and so key 89.
            switch (index % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded constants share one instance.
        return new String(chars).intern();
    }

    public EventUploader(String appKey, String environment, String deviceId, String address, ConnectionOptions options, ExperimentManager experimentManager, ConnectionRunner connectionRunner, TaskRunner storeOwner, boolean suspended) {
        int flag = branchFlag;
        this.pendingEvents = new EventBuffer<>(10);
        this.waiting = false;
        // Starting paused keeps start() from connecting until the caller unpauses.
        this.paused = true;
        this.stopped = false;
        this.appKey = appKey;
        this.environment = environment;
        this.deviceId = deviceId;
        // The transport gets a callback bound to this uploader and the same task runner stored
        // below.
        this.transport = new Transport(address, options, new StartupCallback(this, null), storeOwner);
        this.manager = experimentManager;
        this.connectionRunner = connectionRunner;
        this.storeOwner = storeOwner;
        this.suspended = suspended;
        // Registers an observer with the manager so that experiment events reach this uploader.
        experimentManager.addEventListener(new ExperimentObserver(this, null));
        if (flag != 0) {
            Traceable.branchFlag = Traceable.branchFlag + 1;
        }
    }

    /**
     * Connects only when all three gates are open; with the initial paused state a new uploader's
     * start() does nothing.
     */
    public synchronized void start() {
        if (this.stopped) {
            return;
        }
        if (this.suspended) {
            return;
        }
        if (this.paused) {
            return;
        }
        this.transport.connect();
    }

    /**
     * Pausing disconnects at once. Unpausing goes through startTransport, which still checks
     * stopped and suspended. There is no check for an unchanged value, so each setPaused(false) on
     * an open gate calls connect again.
     */
    synchronized void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            stopTransport();
            if (branchFlag == 0) {
                return;
            }
        }
        startTransport();
    }

    public synchronized void setSuspended(boolean suspended) {
        // Repeating the current suspended value changes nothing and does not reconnect.
        if (this.suspended == suspended) {
            return;
        }
        this.suspended = suspended;
        if (suspended) {
            stopTransport();
            if (branchFlag == 0) {
                return;
            }
        }
        startTransport();
    }

    public synchronized void stop() {
        this.stopped = true;
        stopTransport();
    }

    private void stopTransport() {
        this.transport.disconnect();
    }

    /**
     * Takes every buffered message and sends each in the sendMessage envelope; with a nonzero
     * branchFlag only the first one is sent.
     */
    private void drainQueue() {
        int flag = branchFlag;
        Iterator<JSONObject> it = this.pendingEvents.drain().iterator();
        while (it.hasNext()) {
            sendMessage(it.next());
            if (flag != 0) {
                return;
            }
        }
    }

    /**
     * Uses the same three gates as start; callers reach it while already holding the lock.
     */
    private synchronized void startTransport() {
        try {
            if (this.stopped) {
                return;
            }
            if (this.suspended) {
                return;
            }
            if (this.paused) {
                return;
            }
            this.transport.connect();
        } catch (UnsupportedOperationException e) {
            throw e;
        }
    }

    synchronized void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    private synchronized boolean isWaiting() {
        return this.waiting;
    }

    /**
     * Throws every time, so the command that maps here ends with an exception.
     */
    private void rejectCommand(JSONObject command) {
        throw new UnsupportedOperationException(STRINGS[4]);
    }

    private void refreshConfig() {
        this.manager.scheduleRefresh();
    }

    public void registerCallback(ListenerRegistry registry) {
        registry.register(new CallbackListener(this, null));
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    // Routes a command received over the connection to its handler.
    public void handleCommand(JSONObject object, TaskRunner storeOwner) {
        // Matches the command string against the table entries in turn; a command that matches no
        // branch falls through to the end, where it is logged together with the full object and
        // the connection is reset.
        int flag = branchFlag;
        String command = object.optString(STRINGS[28]);
        // A null command is logged and forces a connection reset.
        if (command == null) {
            Logger.error(logTag, STRINGS[38]);
            this.transport.resetConnection();
            if (flag == 0) {
                return;
            }
        }
        // The manager refresh is always scheduled, and the handler is told only when one is set.
        if (command.equals(STRINGS[36])) {
            this.manager.scheduleRefresh();
            if (this.commandHandler == null) {
                return;
            }
            this.commandHandler.refresh();
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[31])) {
            handleDebug(object);
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[30])) {
            rejectCommand(object);
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[19])) {
            refreshConfig();
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[34])) {
            return;
        }
        if (command.equals(STRINGS[22])) {
            this.connectionRunner.restart();
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[15])) {
            // With no handler set, the command is logged locally and dropped.
            if (this.commandHandler == null) {
                Logger.warningLocal(logTag, STRINGS[42]);
                if (flag == 0) {
                    return;
                }
            }
            this.commandHandler.accept(object);
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[18])) {
            if (this.commandHandler == null) {
                Logger.warningLocal(logTag, STRINGS[10]);
                if (flag == 0) {
                    return;
                }
            }
            this.commandHandler.receive(object);
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[23])) {
            if (this.commandHandler == null) {
                Logger.warningLocal(logTag, STRINGS[32]);
                if (flag == 0) {
                    return;
                }
            }
            this.commandHandler.handle(object);
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[20])) {
            if (this.commandHandler == null) {
                Logger.warningLocal(logTag, STRINGS[13]);
                if (flag == 0) {
                    return;
                }
            }
            this.commandHandler.consume(object);
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[39])) {
            if (this.commandHandler == null) {
                Logger.warningLocal(logTag, STRINGS[43]);
                if (flag == 0) {
                    return;
                }
            }
            // update is followed by refresh so the handler acts on the new data straight away.
            this.commandHandler.update(object);
            this.commandHandler.refresh();
            if (flag == 0) {
                return;
            }
        }
        // waiting is set before the drain so that later dispatch calls send directly and do not
        // add to a buffer that is being emptied.
        if (command.equals(STRINGS[12])) {
            setWaiting(true);
            SessionState.markStarted();
            drainQueue();
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[16])) {
            if (this.commandHandler == null) {
                Logger.warningLocal(logTag, STRINGS[33]);
                if (flag == 0) {
                    return;
                }
            }
            this.commandHandler.process(object);
            if (flag == 0) {
                return;
            }
        }
        // Parses the nested update object, hands its spec to the manager, then reports the
        // participation records with a context built after that spec has been processed. Parse
        // failures are logged and do not reset the connection.
        if (command.equals(STRINGS[11])) {
            try {
                ConfigUpdate update = ConfigUpdate.parse(object.getJSONObject(STRINGS[25]), storeOwner);
                this.manager.processUpdate(update.getSpec());
                sendRecords(update.getRecords(), this.manager.buildContext());
                return;
            } catch (ConfigException e) {
                Logger.errorLocalThrowable(logTag, STRINGS[41], e);
                return;
            } catch (JSONException e) {
                Logger.errorLocalThrowable(logTag, STRINGS[40], e);
                if (flag == 0) {
                    return;
                }
            }
        }
        if (command.equals(STRINGS[26])) {
            sendKnownKeys();
            if (flag == 0) {
                return;
            }
        }
        if (command.equals(STRINGS[27])) {
            // Only a code field equal to 8 stops the uploader for good; any other value is logged
            // as an error and resets the connection.
            if (object.optInt(STRINGS[24]) == 8) {
                stop();
                // The transport detail is appended only when it differs from table entry 21.
                String detail = "";
                if (!STRINGS[21].equals(this.transport.getDetail())) {
                    detail = STRINGS[14] + this.transport.getDetail();
                }
                Logger.infoLocal(logTag, STRINGS[35] + detail + STRINGS[17]);
                if (flag == 0) {
                    return;
                }
            }
            Logger.errorLocal(logTag, STRINGS[37] + object);
            this.transport.resetConnection();
            if (flag == 0) {
                return;
            }
        }
        Logger.errorLocal(logTag, STRINGS[29] + object);
        this.transport.resetConnection();
    }

    public boolean isConnected() {
        return this.transport.isConnected();
    }

    /**
     * Wraps the payload in an envelope with a type field and a payload field and sends it right
     * away, whether or not waiting is set; if the JSON cannot be built, a warning is logged and
     * the message is dropped.
     */
    public void sendMessage(JSONObject payload) {
        JSONObject message = new JSONObject();
        try {
            message.put(STRINGS[53], STRINGS[51]);
            message.put(STRINGS[54], payload);
            this.transport.send(message);
        } catch (JSONException e) {
            Logger.warningLocalThrowable(logTag, STRINGS[52], e);
        }
    }

    /**
     * Synchronized so that the waiting check and the buffer add cannot interleave with setWaiting.
     */
    public synchronized void dispatch(JSONObject message) {
        try {
            if (isWaiting()) {
                sendMessage(message);
                if (branchFlag == 0) {
                    return;
                }
            }
            this.pendingEvents.add(message);
        } catch (UnsupportedOperationException e) {
            throw e;
        }
    }

    /**
     * A missing text field makes getString throw, which is logged as a warning rather than passed
     * on.
     */
    public void handleDebug(JSONObject command) {
        try {
            String string = command.getString(STRINGS[50]);
            Logger.infoFallbackLocal(logTag, STRINGS[48] + string);
        } catch (JSONException e) {
            Logger.warningLocalThrowable(logTag, STRINGS[49], e);
        }
    }

    /**
     * Goes straight through sendMessage, so events are never buffered; the attribute map becomes a
     * nested JSON object.
     */
    public void sendEvent(String name, FeatureType featureType, Map<String, Object> attributes) {
        JSONObject message = new JSONObject();
        try {
            message.put(STRINGS[59], STRINGS[60]);
            message.put(STRINGS[61], name);
            message.put(STRINGS[63], featureType.getKey());
            message.put(STRINGS[62], new JSONObject(attributes));
            sendMessage(message);
        } catch (JSONException e) {
            Logger.error(logTag, STRINGS[64]);
        }
    }

    /**
     * Uses dispatch, so notices sent before the start command wait in the buffer.
     */
    public void sendNotice(String text) {
        JSONObject message = new JSONObject();
        try {
            message.put(STRINGS[58], STRINGS[56]);
            message.put(STRINGS[55], text);
            dispatch(message);
        } catch (JSONException e) {
            Logger.error(logTag, STRINGS[57]);
        }
    }

    /**
     * The timestamp is stored as a long and the message is dispatched before the trace line is
     * logged.
     */
    public void sendHeartbeat(long time) {
        JSONObject message = new JSONObject();
        try {
            message.put(STRINGS[6], STRINGS[9]);
            message.put(STRINGS[7], time);
            dispatch(message);
            EventLogger.logMessageWithTrace(STRINGS[5]);
        } catch (JSONException e) {
            Logger.error(logTag, STRINGS[8]);
        }
    }

    /**
     * Records whose id is null are skipped; for example ids 5, null and 7 give a two-element
     * array.
     */
    public void sendRecords(List<ParticipationRecord> records, EvalContext evalContext) {
        int flag = branchFlag;
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[46], STRINGS[44]);
            JSONArray array = new JSONArray();
            for (ParticipationRecord record : records) {
                Long id = record.getId();
                if (id != null || flag != 0) {
                    array.put(new RecordPayload(this, id, record, evalContext));
                    if (flag != 0) {
                        break;
                    }
                }
            }
            message.put(STRINGS[47], array);
            sendMessage(message);
        } catch (JSONException e) {
            Logger.error(logTag, STRINGS[45]);
        }
    }

    /**
     * Sends the manager's setting keys for a fresh filter directly through the transport, without
     * the sendMessage envelope.
     */
    public void sendKnownKeys() {
        int flag = branchFlag;
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[67], STRINGS[68]);
            JSONArray array = new JSONArray();
            Iterator<String> it = this.manager.getSettingsFor(PropertyStore.newFilter()).keySet().iterator();
            while (it.hasNext()) {
                array.put(it.next());
                if (flag != 0) {
                    break;
                }
            }
            message.put(STRINGS[65], array);
            this.transport.send(message);
        } catch (JSONException e) {
            Logger.error(logTag, STRINGS[66]);
        }
    }

    /**
     * Flattens the per-key variable lists into one array, with each variable's type and current
     * value, and sends it directly through the transport without the envelope.
     */
    public void sendVariables() {
        int flag = branchFlag;
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[1], STRINGS[2]);
            JSONArray array = new JSONArray();
            Iterator<List<ApptimizeVar<?>>> it = VariantRegistry.getVariantsByKey().values().iterator();
            while (it.hasNext()) {
                Iterator<ApptimizeVar<?>> variables = it.next().iterator();
                while (variables.hasNext()) {
                    ApptimizeVar<?> variable = variables.next();
                    array.put(new VariantPayload(this, variable, VariantUtils.getType(variable), VariantUtils.getValue(variable)));
                    if (flag != 0) {
                        break;
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
            message.put(STRINGS[0], array);
            this.transport.send(message);
        } catch (JSONException e) {
            Logger.error(logTag, STRINGS[3]);
        }
    }
}
