package app.db.order;

/**
 * What a record asks of the events table.
 */
public enum DbOrderType {
    ALYDBOrderTypeResetSendState,
    ALYDBOrderTypeInsertEvent
}
