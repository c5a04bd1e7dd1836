package norterex;

/**
 * What git authenticates a clone or fetch with; handed along to the submodule update. git reads it
 * from its configuration ({@link GitConfiguration}): credential helpers, core.sshCommand.
 */
public interface AuthSettings {
}
