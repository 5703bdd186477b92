/*
 * One setting held immutably: its data type code, section, name and text value, all fixed by the
 * constructor.
 */
package IxnoRen;

class SettingEntry
{
  final int dataType;
  final String section;
  final String setting;
  final String value;
  
  SettingEntry(int dataType, String section, String setting, String value)
  {
    this.dataType = dataType;
    this.section = section;
    this.setting = setting;
    this.value = value;
  }
}
