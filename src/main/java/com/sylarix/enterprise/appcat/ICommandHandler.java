package com.sylarix.enterprise.appcat;

import com.sylarix.enterprise.tcplib.Message;

/**
 * Command served by the debug service under its own message id.
 */
public interface ICommandHandler {
    int getId();

    /**
     * @return Reply to the command.
     */
    Message handleMessage(Message message);

    /**
     * @return Description of the command, as made by {@link CheatDescriptor#describe()}.
     */
    String usage();
}
