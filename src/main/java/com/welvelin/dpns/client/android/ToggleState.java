/*
 * Mutable enabled flag, false unless it is set through the constructor or the setter.
 */
package com.welvelin.dpns.client.android;

class ToggleState
{
    private boolean enabled;

    boolean isEnabled()
    {
        return enabled;
    }

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    ToggleState()
    {}

    ToggleState(boolean enabled)
    {
        this.enabled = enabled;
    }
}
