/*
 * Supplies the debug-service extension with its command handlers. Each handler owns a numeric id,
 * answers a decoded message by writing an engine setting through Utils, and can describe its
 * parameters through a CheatDescriptor. getHandlers builds the list only in debug builds and draws
 * ids in sequence from one IdGenerator, so a handler's id depends on its position in that method.
 * Every handler replies with MSG_OK. The preset-list handlers echo the accepted label, or an empty
 * string when the label is unknown.
 */
package com.sylarix.zoom3.lib;

import com.sylarix.engine.Logger;
import com.sylarix.enterprise.appcat.CheatDescriptor;
import com.sylarix.enterprise.appcat.ICommandHandler;
import com.sylarix.enterprise.appcat.appcatclient.DebugService;
import com.sylarix.enterprise.tcplib.BaseProtocol;
import com.sylarix.enterprise.tcplib.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppcatExtension implements DebugService.Extension
{
    /**
     * Returns an empty list when Utils.isDebugBuild is false. Otherwise ids are drawn from 300
     * upward in the order of the add calls: SetBooleanCheatHandler gets 300, SetStringCheatHandler
     * 301, the memory handler 302, the fourteen named boolean cheats 303 to 316, zoo_scene_id 317,
     * check_installer 318 and the three updater-server handlers 319 to 321. Inserting or moving a
     * line renumbers every handler after it.
     */
    public ArrayList<ICommandHandler> getHandlers()
    {
        IdGenerator idGenerator = new IdGenerator(300);
        ArrayList<ICommandHandler> handlers = new ArrayList<>();
        if( !Utils.isDebugBuild() )
            return handlers;

        handlers.add(new SetBooleanCheatHandler(idGenerator.GetNextId()));
        handlers.add(new SetStringCheatHandler(idGenerator.GetNextId()));

        handlers.add(new ReserveMemoryCheathandler(idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("reset_game", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("local_time", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("show_fps", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("show_performance", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("disable_tutorial", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("dev_mode", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("good_old_game_mode", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("two_fingers_double_tap", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("hockey_app_enabled", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("replay_record", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("skip_tutorial", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("tracking", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("use_real_store", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("use_pre_prod_server", idGenerator.GetNextId()));
        handlers.add(new StringCheatHandler("zoo_scene_id", idGenerator.GetNextId()));
        handlers.add(new BoolCheatHandler("check_installer", idGenerator.GetNextId()));

        // These three share one preset list, but each writes the chosen value into the setting
        // named by its first argument.
        handlers.add(new UpdaterTestServerHandler("CurrentPatchesUpdatesServer", idGenerator.GetNextId()));
        handlers.add(new UpdaterTestServerHandler("CurrentResourcesUpdatesServer", idGenerator.GetNextId()));
        handlers.add(new UpdaterTestServerHandler("CurrentPlayableUpdatesServer", idGenerator.GetNextId()));

        return handlers;
    }

    /**
     * Prefix for the debug log lines written by the string and boolean handlers.
     */
    private static final String TAG = "[Appcat] ";

    /**
     * Hands out consecutive ints starting at the constructor value; it has no locking and is used
     * only inside one getHandlers call.
     */
    private class IdGenerator
    {
        IdGenerator (int initial)
        {
            nextId = initial;
        }

        public int GetNextId()
        {
            // Post-increment returns the current value and then advances it, so new
            // IdGenerator(300) yields 300, 301, 302 and so on.
            return nextId++;
        }

        private int nextId;
    }

    /**
     * Writes the first message argument unchanged into the string setting fixed at construction,
     * such as zoo_scene_id.
     */
    private class StringCheatHandler implements ICommandHandler
    {
        StringCheatHandler(String cheatName, int id)
        {
            this.id = id;
            this.name = cheatName;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public Message handleMessage(Message message)
        {
            // The first decoded argument must be a String. An empty argument list makes get(0)
            // throw, and a non-string makes the cast throw, so no reply is built.
            String val = (String)message.decode().get(0);
            Utils.setSettingString(name, val);
            Logger.logDebug( TAG + "Set string cheat: " + name + " => " + val );
            return new Message(BaseProtocol.MSG_OK, new Object[]{});
        }

        @Override
        public String usage()
        {
            // Describes one free-text parameter labelled with the setting name itself.
            CheatDescriptor.Parameter[] params = new CheatDescriptor.Parameter[1];
            params[0] = new CheatDescriptor.Parameter(
                    name,
                    CheatDescriptor.Parameter.Type.String);
            return new CheatDescriptor(name, getId(), params).describe();
        }

        private int id;
        private String name;
    }

    /**
     * Sets a boolean setting, named at construction, from an ON/OFF argument.
     */
    private class BoolCheatHandler implements ICommandHandler
    {
        BoolCheatHandler(String cheatName, int id)
        {
            this.id = id;
            this.name = cheatName;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public Message handleMessage( Message message )
        {
            ArrayList<Object> args = message.decode();
            // Only the exact text "ON" enables the cheat; "OFF", "on" or any other string stores
            // false.
            boolean state = ((String)args.get(0)).equals("ON");
            Utils.setSettingBool(name, state);
            Logger.logDebug( TAG + "Set boolean cheat: " + name + " => " + state);
            return new Message(BaseProtocol.MSG_OK, new Object[]{});
        }

        @Override
        public String usage()
        {
            CheatDescriptor.Parameter[] params = new CheatDescriptor.Parameter[1];
            // Offers ON and OFF as the only choices, which matches the test in handleMessage.
            params[0] = new CheatDescriptor.Parameter(
                    "State",
                    new String[] {"ON", "OFF"});
            return new CheatDescriptor(name, getId(), params).describe();
        }

        private int id;
        private String name;
    }

    /**
     * Stores an amount chosen from a fixed preset list under the reserve_memory int setting.
     */
    private class ReserveMemoryCheathandler implements ICommandHandler
    {
        final String VAR_RESERVE_MEMORY = "reserve_memory";
        /**
         * LinkedHashMap keeps insertion order, so usage lists the labels from Disabled up to 200
         * MB in the order written. Disabled maps to -1 and every other label to its MB figure.
         */
        final Map<String, Integer> PARAMS = new LinkedHashMap<String, Integer>() {{
            put("Disabled", -1);
            put("10 MB", 10);
            put("20 MB", 20);
            put("40 MB", 40);
            put("60 MB", 60);
            put("80 MB", 80);
            put("100 MB", 100);
            put("120 MB", 120);
            put("140 MB", 140);
            put("160 MB", 160);
            put("180 MB", 180);
            put("200 MB", 200);
        }};

        ReserveMemoryCheathandler(int id )
        {
            this.id = id;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public Message handleMessage( Message message )
        {
            ArrayList<Object> args = message.decode();
            String status = "";

            // The label is looked up exactly as given, without trimming. "40 MB" stores 40,
            // "Disabled" stores -1, and an unknown or differently spaced label stores nothing and
            // leaves status empty.
            Integer memoryAmount = PARAMS.get((String)args.get(0));
            if (memoryAmount != null) {
                Utils.setSettingInt(VAR_RESERVE_MEMORY, memoryAmount);
                status = (String)args.get(0);
            }
            // The reply carries the accepted label, so an empty status means no setting was
            // written.
            return new Message(BaseProtocol.MSG_OK, status);
        }

        @Override
        public String usage()
        {
            CheatDescriptor.Parameter[] params = new CheatDescriptor.Parameter[1];
            // The parameter has an empty label and offers the map keys in insertion order.
            params[0] = new CheatDescriptor.Parameter(
                    "",
                    PARAMS.keySet().toArray(new String[0]));
            return new CheatDescriptor("Reserve Memory", getId(), params).describe();
        }

        private int id;
    }

    /**
     * Generic form of BoolCheatHandler: the setting name comes from the first argument instead of
     * the constructor.
     */
    private class SetBooleanCheatHandler implements ICommandHandler
    {
        SetBooleanCheatHandler(int id )
        {
            this.id = id;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public Message handleMessage( Message message )
        {
            ArrayList<Object> args = message.decode();
            // Only the name is trimmed. The state must still be exactly "ON" to store true, and a
            // missing second argument makes get(1) throw.
            String key = ((String)args.get(0)).trim();
            boolean state = ((String)args.get(1)).equals("ON");
            Utils.setSettingBool(key, state);
            Logger.logDebug( TAG + "Set boolean cheat: " + key + " => " + state);
            return new Message(BaseProtocol.MSG_OK, new Object[]{});
        }

        @Override
        public String usage()
        {
            CheatDescriptor.Parameter[] params = new CheatDescriptor.Parameter[2];
            params[0] = new CheatDescriptor.Parameter(
                    "Cheat name",
                    CheatDescriptor.Parameter.Type.String);
            params[1] = new CheatDescriptor.Parameter(
                    "State",
                    new String[] {"ON", "OFF"});
            return new CheatDescriptor("Set boolean cheat", getId(), params).describe();
        }

        private int id;
    }

    /**
     * Generic form of StringCheatHandler that takes both the setting name and its value from the
     * message.
     */
    private class SetStringCheatHandler implements ICommandHandler
    {
        SetStringCheatHandler(int id )
        {
            this.id = id;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public Message handleMessage( Message message )
        {
            ArrayList<Object> args = message.decode();
            String key = ((String)args.get(0)).trim();
            // The value is stored untrimmed, so surrounding spaces reach the setting, unlike with
            // the key.
            String val = (String)args.get(1);
            Utils.setSettingString(key, val);
            Logger.logDebug( TAG + "Set string cheat: " + key + " => " + val);
            return new Message(BaseProtocol.MSG_OK, new Object[]{});
        }

        @Override
        public String usage()
        {
            CheatDescriptor.Parameter[] params = new CheatDescriptor.Parameter[2];
            params[0] = new CheatDescriptor.Parameter(
                    "Cheat name",
                    CheatDescriptor.Parameter.Type.String);
            params[1] = new CheatDescriptor.Parameter(
                    "Value",
                    CheatDescriptor.Parameter.Type.String);
            return new CheatDescriptor("Set string cheat", getId(), params).describe();
        }

        private int id;
    }

    /**
     * Maps a preset label to a short value and writes that value under the string setting named at
     * construction.
     */
    private class UpdaterTestServerHandler implements ICommandHandler
    {
        /**
         * Ordered label-to-value table. Disabled stores an empty string and the numbered labels
         * store test1 through test10, so picking test server 3 writes test3.
         */
        private final Map<String, String> PARAMS = new LinkedHashMap<String, String>() {{
            put("Disabled", "");
            put("QA test server (unsafe)", "test");
            put("QA test server 1 (unsafe)", "test1");
            put("QA test server 2 (unsafe)", "test2");
            put("QA test server 3 (unsafe)", "test3");
            put("QA test server 4 (unsafe)", "test4");
            put("QA test server 5 (unsafe)", "test5");
            put("QA test server 6 (unsafe)", "test6");
            put("QA test server 7 (unsafe)", "test7");
            put("QA test server 8 (unsafe)", "test8");
            put("QA test server 9 (unsafe)", "test9");
            put("QA test server 10 (unsafe)", "test10");
        }};

        UpdaterTestServerHandler(String settingName, int id )
        {
            this.id = id;
            this.name = settingName;
        }

        @Override
        public int getId()
        {
            return id;
        }

        @Override
        public Message handleMessage( Message message )
        {
            ArrayList<Object> args = message.decode();
            String server = "";
            String key = (String)args.get(0);
            // Lookup is exact; an unknown label leaves the setting unchanged, and the reply
            // carries an empty server string.
            String value = PARAMS.get(key);
            if (value != null) {
                Utils.setSettingString(name, value);
                server = (String)args.get(0);
            }
            return new Message(BaseProtocol.MSG_OK, server);
        }

        @Override
        public String usage()
        {
            CheatDescriptor.Parameter[] params = new CheatDescriptor.Parameter[1];
            params[0] = new CheatDescriptor.Parameter(
                    "",
                    PARAMS.keySet().toArray(new String[0]));
            // The descriptor is titled with the setting name, so the three instances differ only
            // by that name and their ids.
            return new CheatDescriptor(name, getId(), params).describe();
        }

        private String name;
        private int id;
    }
}
