[<#list mainEntity as item>{<#list item?keys as key>"${key?json_string}":"${(item[key]!"")?json_string}"<#sep>,</#sep></#list>}<#sep>,</#sep></#list>]
