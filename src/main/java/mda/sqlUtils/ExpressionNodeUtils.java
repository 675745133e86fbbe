/*
 * Turns lists of ExpressionNode objects into SQL WHERE text. expressionNode2Condition formats each
 * node's value by its data type and joins "source.property operator value" entries with each
 * node's relation. nodeProcess is a stack evaluator in postfix style: operand nodes go on
 * nodeStack, built condition strings go on expressionStack, and OR/AND nodes combine them. It also
 * writes to the shared conditions field. formatNodeValue reads the tableList and allPropertyList
 * maps to render a right-hand value so that it matches the type of the left column.
 */
package mda.sqlUtils;

import java.util.List;
import java.util.Map;
import java.util.Stack;

import mda.common.tools.StringUtil;
import mda.metadata.entites.ExpressionNode;
import mda.metadata.entites.PdmProperty;
import mda.metadata.entites.Vdm;
import mda.metadata.enums.DataEncryptionFunction;
import mda.metadata.enums.DataType;
import mda.metadata.enums.JoinType;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class ExpressionNodeUtils {

    /**
     * nodeProcess matches these against the operator exactly as given, while MATCH_OPERATOR is
     * matched after upper-casing.
     */
    private final String[] COMPARE_OPERATORS = new String[]{">", "<", "=", "<>", ">=", "<="};
    private final String[] MATCH_OPERATOR = new String[]{"BETWEEN", "LIKE", "NOT LIKE", "IS NULL", "IS NOT NULL", "IN", "NOT IN"};
    private Map<String, Map<String, Object>> tableList;
    private Map<String, Map<String, PdmProperty>> allPropertyList;
    /**
     * Holds operand nodes until an operator node consumes them.
     */
    private Stack<ExpressionNode> nodeStack = new Stack<ExpressionNode>();
    /**
     * Holds finished condition strings; OR and AND pop their operands from here.
     */
    private Stack<String> expressionStack = new Stack<String>();
    /**
     * Reset by expressionNode2Condition; AND handling in nodeProcess appends to or prefixes it.
     */
    private String conditions;

    public String expressionNode2Condition(Vdm vdmMetadata, List<ExpressionNode> node) {


        // Clearing first keeps text from an earlier call on the same instance out of the result.
        conditions = "";
        if (node != null && node.size() > 0) {
            ExpressionNode laste = null;
            for (int i = 0; i < node.size(); i++) {

                ExpressionNode e = node.get(i);
                String value = e.getValue();
                if (e.getIsAssociate()) {
                    // Associated values become a named bind parameter, with hyphens made legal:
                    // "a-b" becomes ":a_b".
                    value = ":" + value.replaceAll("-", "_");

                } else if (StringUtils.isNotBlank(e.getValue()) && e.getValueDataType() != null && e.getValueDataType().equals(DataType.DATE)) {
                    // Single quotes inside the value are doubled before wrapping, so a value v
                    // with format f becomes to_date('v','f').
                    value = "to_date('" + value.replace("'", "''") + "','" + e.getValueDataFormat() + "')";
                } else if (StringUtils.isNotBlank(e.getValue()) && (!StringUtil.isNumeric(e.getValue()))) {
                    // Strips at most one surrounding quote pair, then doubles the quotes inside:
                    // 'O'Neil' becomes 'O''Neil'.
                    String inner = value;
                    if (inner.startsWith("'")) {
                        inner = inner.substring(1);
                    }
                    if (inner.length() > 0 && inner.endsWith("'")) {
                        inner = inner.substring(0, inner.length() - 1);
                    }
                    value = "'" + inner.replace("'", "''") + "'";
                } else {
                    // Numeric or blank values land here; a DATE type still gets to_date, but
                    // without quote escaping.
                    if (e.getValueDataType() != null && e.getValueDataType().equals(DataType.DATE)) {
                        value = "to_date('" + value + "','" + e.getValueDataFormat() + "')";
                    }
                }
                // The last node gets no relation, so nothing dangles; with relation "and", two
                // nodes give " t.a = 1 and t.b = 'x' ".
                if (i == node.size() - 1) {
                    conditions += " " + e.getSource() + "." + e.getProperty() + " " + e.getOperator() + " " + value + " ";
                } else {
                    conditions += " " + e.getSource() + "." + e.getProperty() + " " + e.getOperator() + " " + value + " " + e.getRelation();
                }
            }
        }
        return conditions;
    }

    private void nodeProcess(ExpressionNode node) {
        // A node with no operator is an operand and waits on the stack for the operator that
        // follows it.
        if (node.getOperator() == null) {
            nodeStack.push(node);
        } else if (ArrayUtils.contains(COMPARE_OPERATORS, node.getOperator()) || ArrayUtils.contains(MATCH_OPERATOR, node.getOperator().toUpperCase())) {
            String condition = "";
            //处理右表达式是初始数据节点
            if (nodeStack.size() == 1) {
                ExpressionNode leftNode = nodeStack.pop();
            } else {
                ExpressionNode rightNode = nodeStack.pop();
                ExpressionNode leftNode = nodeStack.pop();
                if (node.getOperator().toUpperCase().equals("BETWEEN")) {

                } else if (node.getOperator().toUpperCase().equals("IN") || node.getOperator().toUpperCase().equals("NOT IN")) {
                    String invalues = "";
                } else {
                }
            }
            // Only a non-empty condition is pushed, so OR/AND never combine empty strings.
            if (!condition.equals("")) {
                expressionStack.push(condition);
            }
        } else if (node.getOperator().toUpperCase().equals("OR")) {
            // Right is popped before left, which keeps the original order; at least two
            // expressions must be on the stack or Stack.pop throws EmptyStackException.
            String rightExpression = expressionStack.pop();
            String leftExpression = expressionStack.pop();
            String expression = " (" + leftExpression + " or " + rightExpression + ") ";
            expressionStack.push(expression);
        } else if (node.getOperator().toUpperCase().equals("AND")) {
            // With two pending expressions, both are joined and appended to conditions. A single
            // expression is instead placed in front of what conditions already holds.
            if (expressionStack.size() > 1) {
                String rightExpression = expressionStack.pop();
                String leftExpression = expressionStack.pop();
                String expression = " " + leftExpression + " and " + rightExpression + " ";
                this.conditions += expression;
            } else {
                this.conditions = " " + expressionStack.pop() + " and " + this.conditions + " ";
            }
        }
    }


    /**
     * 格式化条件值为对应数据库字段的类型
     */
    private String formatNodeValue(String leftValue, String rightValue) {
        // A numeric right value is returned unchanged, with no lookup.
        if (!NumberUtils.isNumber(rightValue)) {
            // The left side is expected as "table.property"; leftValues[1] is read below, so a
            // left value without a dot fails there.
            String[] leftValues = leftValue.split("\\.");
            String[] rightValues = rightValue.split("\\.");

            // A right value without a dot is a literal, so the left column's type decides the
            // formatting.
            if (rightValues.length == 1) {
                Map<String, PdmProperty> pdmMap = allPropertyList.get(leftValues[0]);
                if (pdmMap == null) {
                    // When the table key is not found directly, the key is rebuilt by removing the
                    // part of each function's text after "space" and dropping parentheses, so
                    // "fn(t)" becomes "t", and that key is looked up again.
                    for (DataEncryptionFunction function : DataEncryptionFunction.values()) {

                        String index = "";


                        index = leftValues[0].replace(function.getText().split("space")[1], "");
                        index = index.replace("(", "");
                        index = index.replace(")", "");

                        pdmMap = allPropertyList.get(index);
                    }
                }
                if (pdmMap != null) {
                    PdmProperty pdmPropertyMetadata = pdmMap.get(leftValues[1]);
                    if (pdmPropertyMetadata != null) {
                        // STRING and CHAR columns get quoted and have inner quotes doubled. DATE
                        // goes through OracleSQLUtils. Any other known type falls through to the
                        // final return and is left as is.
                        if (pdmPropertyMetadata.getDataType().equals(DataType.STRING) || pdmPropertyMetadata.getDataType().equals(DataType.CHAR)) {
                            return "'" + rightValue.replace("'", "''") + "'";
                        } else if (pdmPropertyMetadata.getDataType().equals(DataType.DATE)) {
                            return OracleSQLUtils.formatStringToOracleDate(rightValue);
                        }
                    } else {
                        return rightValue;
                    }
                } else {
                    return rightValue;
                }

            } else if (leftValues.length == 2 && rightValues.length == 2) {
                // Both sides are qualified, so this is a column-to-column join; tableList must
                // contain the right table or the next line throws NullPointerException.
                Map<String, Object> tableSchema = tableList.get(rightValues[0]);
                JoinType joinType = (JoinType) tableSchema.get("joinType");
                if (joinType.equals(JoinType.LEFT_JOIN)) {
                    // Appends the Oracle outer-join marker: "b.id" from a left-joined table
                    // becomes "b.id(+)".
                    return rightValue + "(+)";
                } else {
                    return rightValue;
                }
            }
        }
        return rightValue;
    }
}
