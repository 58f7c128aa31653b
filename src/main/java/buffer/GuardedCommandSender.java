/*
 * Delegates each send to a DefaultCommandSender it creates itself, and returns null whenever
 * MathUtils.isNotNull rejects that sender.
 */
package buffer;

import app.report.MathUtils;

public class GuardedCommandSender implements CommandSender {

    private CommandSender sender = new DefaultCommandSender();

    @Override
    public <T> byte[] send(int cmd, T value) {
        if (MathUtils.isNotNull(sender)) {
            return sender.send(cmd, value);
        }

        return null;
    }
}
