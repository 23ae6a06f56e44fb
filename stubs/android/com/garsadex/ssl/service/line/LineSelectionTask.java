package com.garsadex.ssl.service.line;

/**
 * Stand-in for the VPN SDK's line-selection task; only its task types are used.
 */
public class LineSelectionTask {
    public enum TaskType { NETWORK_CHANGE }
}
