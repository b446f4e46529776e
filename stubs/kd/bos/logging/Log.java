// Stands in for the host platform's class of this name.
package kd.bos.logging;

public interface Log {

    void info(String msg);
}
