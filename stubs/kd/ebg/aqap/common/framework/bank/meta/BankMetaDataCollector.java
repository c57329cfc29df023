/* Stand-in for the gateway framework: marks a channel's registration. */
package kd.ebg.aqap.common.framework.bank.meta;

public interface BankMetaDataCollector {
}
