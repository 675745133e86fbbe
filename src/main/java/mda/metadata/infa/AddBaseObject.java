/*
 * Holds the settings of one base object as a plain bean that extends BaseMetadata, with each
 * property kept as a private String behind a public getter and setter. Nothing here parses,
 * validates or links the values. Whatever text a setter receives, the matching getter returns
 * unchanged, and a property that was never set reads back as null.
 */
package mda.metadata.infa;

import mda.metadata.entites.BaseMetadata;

/**
 * The class declares no constructor and its fields have no initializers, so a new instance starts
 * with all 45 of its own properties null until a caller sets them one by one; no setter depends on
 * another having been called first.
 */
public class AddBaseObject extends BaseMetadata {

	/**
	 * The id is kept as text like every other field, so any identifier format fits; nothing here
	 * checks it for uniqueness, emptiness or null.
	 */
	private String id;
	/**
	 * The table name, alias and display name are independent values: setting one never fills in
	 * another, so after only setTableName the alias and display name are still null.
	 */
	private String tableName;
	private String alias;
	private String displayName;
	/**
	 * Indicator fields are Strings, not booleans, so the bean accepts any text as well as null;
	 * callers testing them must compare string contents with equals rather than ==.
	 */
	private String historyIndicator;
	private String matchIndicator;
	private String acceptNonMatchedRecordsAsUniqueIndicator;
	/**
	 * Batch and queue sizes are stored as text, so a caller that needs a number must parse it
	 * itself; for example Integer.parseInt("500") gives 500, while an unset or empty value makes
	 * parseInt throw NumberFormatException.
	 */
	private String loadBatchSize;
	private String matchBatchSize;
	private String manualMergeQueueSize;
	private String intertableMatchEnabledIndicator;
	private String stripOnLoadIndicator;
	/**
	 * Both space names are free text and are not tied to each other or to tableName.
	 */
	private String dataSpaceName;
	private String indexSpaceName;
	private String stripOnPutIndicator;
	/**
	 * These counts and limits are text with no range check, so values such as "0" or "-1" pass
	 * through unchanged; any bound must be enforced by whoever reads them.
	 */
	private String maxElapsedMatchMinutes;
	private String parallelDegree;
	/**
	 * A ratio is stored as its text form; reading "0.5" as a number takes Double.parseDouble,
	 * which also throws on null.
	 */
	private String completeStripRatio;
	private String requeueOnParentMergeIndicator;
	private String matchForDupsThreshold;
	private String disableConstraintIndicator;
	private String matchPopulation;
	private String matchParallelDegree;
	private String exactMatchObjectIndicator;
	private String bmgOnMatchIndicator;
	private String matchFlagAuditIndicator;
	/**
	 * The delete ratio and its upper limit are stored separately, and nothing keeps one consistent
	 * with the other; each keeps whatever its own setter was given.
	 */
	private String stripCtasDeleteRatio;
	private String matchLessThanIndicator;
	private String matchOnlyOnceIndicator;
	private String matchDynamicAnalysis;
	private String matchLinkEnabled;
	private String stripCtasDeleteUpperLimit;
	/**
	 * The four link-reset settings share no state, so each one has to be set on its own, and
	 * leaving any of them unset leaves it null.
	 */
	private String resetLinksWhenRulesChange;
	private String resetLinksOnDataUpdate;
	private String resetLinksForConsolidatedRecords;
	private String resetLinksForManualRecords;
	private String matchPendingIndicator;
	private String promotionAuditIndicator;
	private String stateManagementIndicator;
	private String deltaAllowedOnRejectsIndicator;
	private String noLoggingIndicator;
	/**
	 * Both lock waits are plain strings; turning them into a duration or count is left to the code
	 * that reads them.
	 */
	private String apiLockWait;
	private String batchLockWait;
	private String lookupIndicator;
	private String linkManagementIndicator;

	/**
	 * Each getter hands back the field exactly as stored, and each setter overwrites it with no
	 * check, so a second call replaces the first value and passing null clears it.
	 */
	public String getId() {	return id;}
	public void setId(String id) {	this.id = id;}
	
	public String getTableName() {	return tableName;}
	public void setTableName(String tableName) {	this.tableName = tableName;}
	
	public String getAlias() {	return alias;}
	public void setAlias(String alias) {	this.alias = alias;}
	
	public String getDisplayName() {	return displayName;}
	public void setDisplayName(String displayName) {	this.displayName = displayName;}
	
	public String getHistoryIndicator() {	return historyIndicator;}
	public void setHistoryIndicator(String historyIndicator) {	this.historyIndicator = historyIndicator;}
	
	public String getMatchIndicator() {	return matchIndicator;}
	public void setMatchIndicator(String matchIndicator) {	this.matchIndicator = matchIndicator;}
	
	public String getAcceptNonMatchedRecordsAsUniqueIndicator() {	return acceptNonMatchedRecordsAsUniqueIndicator;}
	public void setAcceptNonMatchedRecordsAsUniqueIndicator(String acceptNonMatchedRecordsAsUniqueIndicator) {	this.acceptNonMatchedRecordsAsUniqueIndicator = acceptNonMatchedRecordsAsUniqueIndicator;}
	
	public String getLoadBatchSize() {	return loadBatchSize;}
	public void setLoadBatchSize(String loadBatchSize) {	this.loadBatchSize = loadBatchSize;}
	
	public String getMatchBatchSize() {	return matchBatchSize;}
	public void setMatchBatchSize(String matchBatchSize) {	this.matchBatchSize = matchBatchSize;}
	
	public String getManualMergeQueueSize() {	return manualMergeQueueSize;}
	public void setManualMergeQueueSize(String manualMergeQueueSize) {	this.manualMergeQueueSize = manualMergeQueueSize;}
	
	public String getIntertableMatchEnabledIndicator() {	return intertableMatchEnabledIndicator;}
	public void setIntertableMatchEnabledIndicator(String intertableMatchEnabledIndicator) {	this.intertableMatchEnabledIndicator = intertableMatchEnabledIndicator;}
	
	public String getStripOnLoadIndicator() {	return stripOnLoadIndicator;}
	public void setStripOnLoadIndicator(String stripOnLoadIndicator) {	this.stripOnLoadIndicator = stripOnLoadIndicator;}
	
	public String getDataSpaceName() {	return dataSpaceName;}
	public void setDataSpaceName(String dataSpaceName) {	this.dataSpaceName = dataSpaceName;}
	
	public String getIndexSpaceName() {	return indexSpaceName;}
	public void setIndexSpaceName(String indexSpaceName) {	this.indexSpaceName = indexSpaceName;}
	
	public String getStripOnPutIndicator() {	return stripOnPutIndicator;}
	public void setStripOnPutIndicator(String stripOnPutIndicator) {	this.stripOnPutIndicator = stripOnPutIndicator;}
	
	public String getMaxElapsedMatchMinutes() {	return maxElapsedMatchMinutes;}
	public void setMaxElapsedMatchMinutes(String maxElapsedMatchMinutes) {	this.maxElapsedMatchMinutes = maxElapsedMatchMinutes;}
	
	/**
	 * Parallel degree and match parallel degree are separate fields; changing one does not change
	 * the other.
	 */
	public String getParallelDegree() {	return parallelDegree;}
	public void setParallelDegree(String parallelDegree) {	this.parallelDegree = parallelDegree;}
	
	public String getCompleteStripRatio() {	return completeStripRatio;}
	public void setCompleteStripRatio(String completeStripRatio) {	this.completeStripRatio = completeStripRatio;}
	
	public String getRequeueOnParentMergeIndicator() {	return requeueOnParentMergeIndicator;}
	public void setRequeueOnParentMergeIndicator(String requeueOnParentMergeIndicator) {	this.requeueOnParentMergeIndicator = requeueOnParentMergeIndicator;}
	
	public String getMatchForDupsThreshold() {	return matchForDupsThreshold;}
	public void setMatchForDupsThreshold(String matchForDupsThreshold) {	this.matchForDupsThreshold = matchForDupsThreshold;}
	
	public String getDisableConstraintIndicator() {	return disableConstraintIndicator;}
	public void setDisableConstraintIndicator(String disableConstraintIndicator) {	this.disableConstraintIndicator = disableConstraintIndicator;}
	
	public String getMatchPopulation() {	return matchPopulation;}
	public void setMatchPopulation(String matchPopulation) {	this.matchPopulation = matchPopulation;}
	
	public String getMatchParallelDegree() {	return matchParallelDegree;}
	public void setMatchParallelDegree(String matchParallelDegree) {	this.matchParallelDegree = matchParallelDegree;}
	
	public String getExactMatchObjectIndicator() {	return exactMatchObjectIndicator;}
	public void setExactMatchObjectIndicator(String exactMatchObjectIndicator) {	this.exactMatchObjectIndicator = exactMatchObjectIndicator;}
	
	public String getBmgOnMatchIndicator() {	return bmgOnMatchIndicator;}
	public void setBmgOnMatchIndicator(String bmgOnMatchIndicator) {	this.bmgOnMatchIndicator = bmgOnMatchIndicator;}
	
	public String getMatchFlagAuditIndicator() {	return matchFlagAuditIndicator;}
	public void setMatchFlagAuditIndicator(String matchFlagAuditIndicator) {	this.matchFlagAuditIndicator = matchFlagAuditIndicator;}
	
	/**
	 * The setter stores the given string as is, so text in any format becomes the stored ratio.
	 */
	public String getStripCtasDeleteRatio() {	return stripCtasDeleteRatio;}
	public void setStripCtasDeleteRatio(String stripCtasDeleteRatio) {	this.stripCtasDeleteRatio = stripCtasDeleteRatio;}
	
	public String getMatchLessThanIndicator() {	return matchLessThanIndicator;}
	public void setMatchLessThanIndicator(String matchLessThanIndicator) {	this.matchLessThanIndicator = matchLessThanIndicator;}
	
	public String getMatchOnlyOnceIndicator() {	return matchOnlyOnceIndicator;}
	public void setMatchOnlyOnceIndicator(String matchOnlyOnceIndicator) {	this.matchOnlyOnceIndicator = matchOnlyOnceIndicator;}
	
	public String getMatchDynamicAnalysis() {	return matchDynamicAnalysis;}
	public void setMatchDynamicAnalysis(String matchDynamicAnalysis) {	this.matchDynamicAnalysis = matchDynamicAnalysis;}
	
	public String getMatchLinkEnabled() {	return matchLinkEnabled;}
	public void setMatchLinkEnabled(String matchLinkEnabled) {	this.matchLinkEnabled = matchLinkEnabled;}
	
	public String getStripCtasDeleteUpperLimit() {	return stripCtasDeleteUpperLimit;}
	public void setStripCtasDeleteUpperLimit(String stripCtasDeleteUpperLimit) {	this.stripCtasDeleteUpperLimit = stripCtasDeleteUpperLimit;}
	
	public String getResetLinksWhenRulesChange() {	return resetLinksWhenRulesChange;}
	public void setResetLinksWhenRulesChange(String resetLinksWhenRulesChange) {	this.resetLinksWhenRulesChange = resetLinksWhenRulesChange;}
	
	public String getResetLinksOnDataUpdate() {	return resetLinksOnDataUpdate;}
	public void setResetLinksOnDataUpdate(String resetLinksOnDataUpdate) {	this.resetLinksOnDataUpdate = resetLinksOnDataUpdate;}
	
	public String getResetLinksForConsolidatedRecords() {	return resetLinksForConsolidatedRecords;}
	public void setResetLinksForConsolidatedRecords(String resetLinksForConsolidatedRecords) {	this.resetLinksForConsolidatedRecords = resetLinksForConsolidatedRecords;}
	
	public String getResetLinksForManualRecords() {	return resetLinksForManualRecords;}
	public void setResetLinksForManualRecords(String resetLinksForManualRecords) {	this.resetLinksForManualRecords = resetLinksForManualRecords;}
	
	public String getMatchPendingIndicator() {	return matchPendingIndicator;}
	public void setMatchPendingIndicator(String matchPendingIndicator) {	this.matchPendingIndicator = matchPendingIndicator;}
	
	public String getPromotionAuditIndicator() {	return promotionAuditIndicator;}
	public void setPromotionAuditIndicator(String promotionAuditIndicator) {	this.promotionAuditIndicator = promotionAuditIndicator;}
	
	public String getStateManagementIndicator() {	return stateManagementIndicator;}
	public void setStateManagementIndicator(String stateManagementIndicator) {	this.stateManagementIndicator = stateManagementIndicator;}
	
	public String getDeltaAllowedOnRejectsIndicator() {	return deltaAllowedOnRejectsIndicator;}
	public void setDeltaAllowedOnRejectsIndicator(String deltaAllowedOnRejectsIndicator) {	this.deltaAllowedOnRejectsIndicator = deltaAllowedOnRejectsIndicator;}
	
	public String getNoLoggingIndicator() {	return noLoggingIndicator;}
	public void setNoLoggingIndicator(String noLoggingIndicator) {	this.noLoggingIndicator = noLoggingIndicator;}
	
	/**
	 * Like every accessor in the class, this pair only reads or writes its single field and does
	 * not touch any other property.
	 */
	public String getApiLockWait() {	return apiLockWait;}
	public void setApiLockWait(String apiLockWait) {	this.apiLockWait = apiLockWait;}
	
	public String getBatchLockWait() {	return batchLockWait;}
	public void setBatchLockWait(String batchLockWait) {	this.batchLockWait = batchLockWait;}
	
	public String getLookupIndicator() {	return lookupIndicator;}
	public void setLookupIndicator(String lookupIndicator) {	this.lookupIndicator = lookupIndicator;}
	
	/**
	 * This is the last accessor pair; a property added to the class needs its own field and its
	 * own getter and setter in the same one-line style.
	 */
	public String getLinkManagementIndicator() {	return linkManagementIndicator;}
	public void setLinkManagementIndicator(String linkManagementIndicator) {	this.linkManagementIndicator = linkManagementIndicator;}

}
