/*
 * Builds the JSON text a command handler returns from usage(): the command's name, its message id
 * and an array of parameters, in order. Each parameter is either a free value of a type or one of
 * a fixed list of choices, and describe() calls each one's toJson to build that array.
 */
package com.sylarix.enterprise.appcat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes a debug command to the desktop tool: its name, its message id and its parameters.
 */
public class CheatDescriptor {

    public static class Parameter {

        public enum Type {
            String
        }

        private final java.lang.String mName;
        private final Type mType;
        /**
         * Set only by the choice constructor, and mType is null exactly then; toJson checks this
         * field to decide which of the two shapes to write.
         */
        private final java.lang.String[] mChoices;

        /** A typed value. */
        public Parameter(java.lang.String name, Type type) {
            mName = name;
            mType = type;
            mChoices = null;
        }

        /** One of the given choices. */
        public Parameter(java.lang.String name, java.lang.String[] choices) {
            mName = name;
            mType = null;
            mChoices = choices;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("name", mName);
            // A choice parameter writes "choices" and no "type"; a typed one writes "type" as the
            // enum constant's name, for example "String".
            if (mChoices != null)
                json.put("choices", new JSONArray(mChoices));
            else
                json.put("type", mType.name());
            return json;
        }
    }

    private final String mName;
    private final int mId;
    private final Parameter[] mParams;

    public CheatDescriptor(String name, int id, Parameter[] params) {
        mName = name;
        mId = id;
        mParams = params;
    }

    public String describe() {
        try {
            JSONArray params = new JSONArray();
            for (Parameter param : mParams)
                params.put(param.toJson());
            return new JSONObject().put("name", mName).put("id", mId).put("params", params).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
