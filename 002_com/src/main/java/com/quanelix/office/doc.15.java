package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;
import java.util.Arrays;

public class doc extends SnowDoc implements DocumentInputInterface {
        private static int defaultLimit = 40;
        private int offset = 0;

        
        static int applyAdvanceField ( RenderContext2 rs, byte [] buff, int offset, int inc ) {
                  byte [] fieldName = new byte[10];
                  byte [] numBuff = new byte[10];
                  int fieldIndex = 0, i, result;
                  int skip = 0;
                  int size = 7;
                  byte c = 0;
                  String tempStr = null;
                  byte [] tempByte = null;

                  tempStr = new String ( "ADVANCE" );
                  tempByte = tempStr.getBytes ();

                  byte [] temp2 = new byte[7];

                  offset++;
                  if ( 1 == inc )
                          offset++;

                  for ( i=0; i<size; i++ ) {
                          fieldName[i] = buff [offset+i+skip];
                          if ( 1 == inc )
                                  skip++;
                  }

                  for ( i=0; i<size; i++ )
                          temp2[i] = fieldName[i];

                  if ( Arrays.equals ( temp2, tempByte) ) {
                          size += 2;
                          if ( 1 == inc )
                                  c = buff [offset+size*2];
                          else
                                  c = buff [offset+size];

                          i=0;
                          if ( 1 == inc )
                                  fieldIndex = offset+(size+1)*2;
                          else
                                  fieldIndex = offset+(size+1);
                          while ( buff[fieldIndex] != 21 ) {
                                  numBuff [i] = buff [fieldIndex];
                              i++;
                                  fieldIndex++;
                              if ( 1 == inc )
                                  fieldIndex++;
                              if ( i>=9 ) break;
                          }
                          numBuff [i] = 0;
                          result = atoi(numBuff)*rs.dpi/72;
                          switch ( c ) {
                          case 'd':
                                  rs.padding.value += result;
                                  rs.widths[rs.decodeIndex] = 0;
                                  rs.decodeIndex++;
                                  break;
                          case 'u':
                                  rs.padding.value -= result;
                                  rs.widths[rs.decodeIndex] = 0;
                                  rs.decodeIndex++;
                                  break;
                          case 'l':
                                  rs.widths[rs.decodeIndex] = (int)-result;
                                  rs.paragraphState.shadowW += -result;
                                  rs.decodeIndex++;
                                  break;
                          case 'r':
                                  rs.widths[rs.decodeIndex] = (int)result;
                                  rs.paragraphState.shadowW += (int)0+result;
                                  rs.decodeIndex++;
                                  break;
                          case 'x':
                                  rs.widths[rs.decodeIndex] = (int)((int)result-rs.paragraphState.widthPt-rs.paragraphState.cellWidth-rs.paragraphState.shadowX-rs.paragraphState.shadowW);
                                  rs.paragraphState.shadowW += (int)rs.widths[rs.decodeIndex];
                                  rs.decodeIndex++;
                                  break;
                          case 'y':
                                  rs.padding.value += result - rs.paragraphState.margins.start - rs.padding.value;
                                  rs.widths[rs.decodeIndex] = 0;
                                  rs.decodeIndex++;
                                  break;
                          default:
                              rs.widths[rs.decodeIndex] = 0;
                                  rs.decodeIndex++;
                              break;
                }
            }

            return 0;
        }

        static int processFieldRun( int type, int inc, int startpos, byte [] buff, int offset, int table, ReaderState pageContext, RenderContext2 rs, int readSz) {
          int i = 0, index = 0, fieldW = 0, level = 0, found = 0, done = 0;
          byte text = 0;
          byte [] temp = new byte[32];
          int curstartpos = startpos;
          int startOffset = offset;
          ObjectTable pM = pageContext.document;

          try {
                  Index rp[];
                  int little;
                  if ( 0 == table ) {
                          rp = pM.pens;
                          little = pM.penCount;
                  } else {
                          rp = pM.tables;
                          little = pM.penTotal;
                          startpos -= inc;
                  }
                  for ( ; i<little && found == 0; i++ ) {
                          if ( rs.hasStroke || rs.hasShadow ) {
                                  if ( curstartpos == rp[i].start ) {
                                          index = i;
                                          found = 1;
                                   }
                          } else {
                                  if ( startpos == rp[i].start ) {
                                          index = i;
                                          found = 1;
                                  }
                          }
                  }

                  if ( 19 == (buff2Byte(buff,offset)&0x1f) ) {
                          if ( found == 0 ) {
                                  // look for a PAGE or NUMPAGES field code
                                  for ( int k=0; k<10; k++ ){
                                          if ( buff[offset+k] == 20 || buff[offset+k] == 21 )
                                                  break;
                                          if ( 0 == readSz ) {
                                                  if ( buff[offset+k+1]==80 && buff[offset+k+2]==65 && buff[offset+k+3]==71 && buff[offset+k+4]==69 && buff[offset+k+5]==32 ) {
                                                          found = 1;
                                                          text = 23+10;
                                                          break;
                                                  }
                                                  if ( buff[offset+k+1]==78 && buff[offset+k+2]==85 && buff[offset+k+3]==77 && buff[offset+k+4]==80 && buff[offset+k+5]==65
                                                          && buff[offset+k+6]==71 && buff[offset+k+7]==69 && buff[offset+k+8]==83 ) {
                                                          found = 1;
                                                          text = 23+3;
                                                          break;
                                                  }
                                          } else {
                                                  if ( buff[offset+k]==80 && buff[offset+k+2]==65 && buff[offset+k+4]==71 && buff[offset+k+6]==69 ) {
                                                          found = 1;
                                                          text = 23+10;
                                                          break;
                                                  }
                                                  if ( buff[offset+k]==78 && buff[offset+k+2]==85 && buff[offset+k+4]==77 && buff[offset+k+6]==80 && buff[offset+k+8]==65
                                                           && buff[offset+k+10]==71 && buff[offset+k+12]==69 && buff[offset+k+14]==83 ) {
                                                          found = 1;
                                                          text = 23+3;
                                                          break;
                                                  }
                                                  k++;
                                          }
                                  }
                          } else {
                                  text = rp[index].field.type;
                          }

                          if ( 0 != found ) {
                                fieldW = 0;
                                if ( rp != null ) {
                                    fieldW = rp[index].end - rp[index].start;
                                }
                                if ( true == rs.hasShadow && rp != null ) {
                                    text = rp[index].field.type;
                                }
                                if ( text != 84 ) {
                                    rs.widths[rs.decodeIndex] = 0;
                                    rs.decodeIndex++;
                                }
                                fieldSwitch:
                                switch ( text ) {
                                case 6: {
                                        int runE = 0, runW = 0, r = index, nest = 0;
                                        if ( rp != null ) {
                                                for ( ; r<little; r++ ) {
                                                        if ( rp [ r ].field.code == 19 )
                                                                nest++;
                                                        if ( rp [ r ].field.code == 21 && --nest <= 0 )
                                                                break;
                                                        if ( rp [ r ].start >= runE ) {
                                                                runW += rp [ r ].end - rp [ r ].start;
                                                                runE = rp[r].end;
                                                        }
                                                }
                                        }

                                        fieldW = 0;
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[offset+j] != 19 && j<rs.paragraphState.cells[col].length; j++ )
                                                ;
                                        int pos = 0 - j;
                                        do {
                                                if ( pos >= runW )
                                                        break fieldSwitch;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( pos < 0 )
                                                                pos = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff [ offset+pos+q] = 0;
                                                } else {
                                                        fieldW = pos;
                                                }
                                                pos += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );

                                        for ( int q=pos;q<fieldW; q++ )
                                                buff [ offset + q ] = 0;

                                        break;
                                }
                                case 37:
                                        rs.indentD = text;
                                case 13:
                                case 67:
                                case 88:
                                           rs.paragraphState.cells[rs.paragraphState.columnIndex].marked = true;
                                default: {
                                        int width = fieldW;
                                        fieldW = 0;
                                        int q = 0;
                                        int col = rs.paragraphState.columnIndex;
                                        int n = rs.paragraphState.cells[col].start;
                                        while ( buff [ n ] != buff[offset] && q < rs.paragraphState.cells[col].length ) {
                                                n++;
                                                q++;
                                                if ( 1 == readSz ) {
                                                        n++;
                                                        q++;
                                                }
                                        }
                                        while ( done == 0 && ( fieldW != width || (buff[offset]!=21 && buff[offset]!=20) ) ) {
                                                switch ( buff[offset]&0xff ) {
                                                case 19:
                                                        offset++;
                                                        fieldW++;
                                                        level++;
                                                        q++;
                                                        break;
                                                case 20:
                                                        if ( 1 < level ) {
                                                              offset++;
                                                              fieldW++;
                                                              q++;
                                                              break;
                                                        }
                                                        done = 1;
                                                        break;
                                                case 21:
                                                        if ( 1 < level ) {
                                                              level--;
                                                              offset++;
                                                              fieldW++;
                                                              q++;
                                                              break;
                                                        }
                                                        done = 1;
                                                        break;
                                                default:
                                                        if ( ( rs.indentD != 95 && rs.indentD != 58 && rs.indentD != 83 ) || !rs.paragraphState.cells[col].fixed ) {
                                                                buff[offset] = 0;
                                                                fieldW++;
                                                        }
                                                        offset++;
                                                        q++;
                                                        break;
                                                }
                                                if ( rs.paragraphState.columnCount != col && null != rs.paragraphState.cells[col] && rs.paragraphState.cells[col].length == q ) {
                                                        col++;
                                                        q = 0;
                                                }
                                        }
                                        break;
                                }
                                case 26: {
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.bold ) {
                                                rs.indentD = text;
                                                break;
                                        }
                                        offset++;
                                        if ( 1 == readSz )
                                                offset++;
                                        char [] digits = new char[32];
                                        itoa(rs.charHeight, digits, 10);
                                        int j;
                                        for ( j=0; '\0' != digits[j]; j++ ) {
                                                buff [ offset++ ] = (byte)digits[j];
                                                if ( 1 == readSz )
                                                        buff [ offset++ ] = 0;
                                        }
                                        int k=j;
                                        for ( ; j < fieldW-1; j++ )
                                                buff[offset++] = 0;
                                        buff[offset] = 0;
                                        offset++;
                                        fieldW = k;
                                        while ( 21 != buff2Byte(buff,offset) ) {
                                                buff[offset++] = 0;
                                        }
                                        rs.indentD = text;
                                        break;
                                }
                                case 31:
                                case 32: {
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.bold )
                                                break;
                                        if ( 0 != readSz ) {
                                                // compact the wide characters to single bytes
                                                for ( int j=0; buff[j*2+offset]!=21; j++ )
                                                        buff[j+offset] = buff[j*2+offset];
                                        }
                                        formatDateField ( buff, offset, temp, 0);

                                        offset++;
                                        int j;
                                        for ( j=0; 0 != temp[j]; j++ ) {
                                                if ( 0!=readSz ) {
                                                       buff[offset] = 0;
                                                       offset++;
                                                }
                                                buff[offset] = temp[j];
                                                offset++;
                                        }
                                        fieldW = offset-startOffset;

                                        while ( 21 != buff2Byte(buff,offset) ) {
                                                buff[offset++] = 0;
                                                j++;
                                        }
                                        rs.indentD = text;
                                        break;
                                }
                                case 33: {
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.bold ) {
                                                rs.indentD = text;
                                                break;
                                        }
                                        if ( true == rs.paragraphState.bold && true == rs.hasShadow ) {
                                            buff[offset] = 0;
                                        }
                                        offset++;
                                        if ( 1 == readSz )
                                            offset++;
                                        char [] digits = new char[32];
                                        itoa(rs.charWidth+1, digits, 10);
                                        writeNumberText ( digits, rs );
                                        rs.paragraphState.hAlign = 1;
                                        fieldW=1;
                                        int j=0;
                                        int k=0;
                                        int p=0;

                                        for ( int n=0; n<1000; n++ ) {
                                            if ( buff[offset+n] == 20 ) {
                                                k = 1;
                                                if ( 1 == readSz )
                                                    n++;
                                            } else if ( 0 == k ) {
                                                buff[offset+n] = 0;
                                                if ( 1 == readSz )
                                                    n++;
                                            } else if ( 48 <= (buff[offset+n]&0xff) &&  (buff[offset+n]&0xff) <= 122 ) {
                                                if ( 0 == p ) {
                                                    p = 1;
                                                    int q = 0;
                                                    while ( '\0' != digits[q] && j<=n && buff[offset+j] != 20  ) {
                                                            buff[offset+(j++)] = (byte)digits[q++];
                                                            if ( 1 == readSz )
                                                                    j++;
                                                    }
                                                }
                                                if ( j <= n ) {
                                                    buff[offset+n] = 0;
                                                }
                                            } else {
                                                if ( buff[offset+n] == 21 ) {
                                                        if ( buff[offset+n+1] == 13 )
                                                            buff[offset+n+1] = 0;
                                                        break;
                                                }
                                                if ( j<= n && buff[offset+j] != 20 ) {
                                                        buff[offset+j] = buff[offset+n];
                                                        j++;
                                                }
                                                buff[offset+n] = 0;
                                            }
                                        }
                                        rs.indentD = text;
                                        break;
                                }
                                case 53: {
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.bold ) {
                                                rs.indentD = text;
                                                break;
                                        }
                                        offset++;
                                        if ( 1 == readSz )
                                                offset++;
                                        for ( int j=0; j<32; j++ )
                                                temp[j] = 0;
                                        int headingLevel = word_get_pap_headinglevel ( pageContext, rs );
                                        if ( headingLevel > 0 && headingLevel <= 9 ) {
                                                rs.headingNumbers[headingLevel-1]++;
                                                for ( int j=headingLevel; j<9; j++ )
                                                        rs.headingNumbers[j]=0;
                                                rs.leading = 1;
                                                word_get_auto_legal_number ( rs.headingNumbers, temp, headingLevel );
                                        }
                                        for ( int j=0; 0 != temp[j]; j++ ) {
                                                buff[offset++] = temp[j];
                                              if ( 1 == readSz )
                                                      buff[offset++] = 0;
                                        }
                                        while ( 21 != buff2Byte(buff,offset) ) {
                                                buff[offset++] = 0;
                                        }
                                        rs.indentD = text;
                                        break;
                                }
                                case 58: {
                                        rs.indentD = text;
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[rs.paragraphState.cells[col].start+j] != 19 && j<rs.paragraphState.cells[col].length; j++ ) ;
                                        int k = 0 - j;
                                        do {
                                                if ( k >= fieldW )
                                                        break;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( k < 0 )
                                                                k = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff[ offset + k + q] = 0;
                                                }
                                                k += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );
                                        break;
                                }
                                case 70: {
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[rs.paragraphState.cells[col].start+j] != 19 && j<rs.paragraphState.cells[col].length; j++ ) ;
                                        int k = 0 - j;
                                        do {
                                                if ( k >= fieldW + 1000 )
                                                        break;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( k < 0 )
                                                                k = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff[ offset + k + q] = 0;
                                                } else {
                                                        if ( buff[offset+k] == 1 ) {
                                                                fieldW = k;
                                                                break;
                                                        }
                                                }
                                                k += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );
                                        break;
                                }
                                case 71: {
                                        fieldW = 1;
                                        for ( int j=0; j<1000 && buff[offset+j] != 21; j++ ) {
                                                if ( buff[offset+j] == 1 ) {
                                                        rs.indentD = rp[index].field.type;
                                                } else if ( (buff[offset+j]&0xff) >= 32 && (buff[offset+j]&0xff) <= 122 ) {
                                                        buff[offset+j] = 0;
                                                }
                                        }
                                        break;
                                }
                                case 83: {
                                        rs.indentD = text;
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[rs.paragraphState.cells[col].start+j] != 19 && j<rs.paragraphState.cells[col].length; j++ ) ;
                                        int k = 0 - j;
                                        do {
                                                if ( k >= fieldW )
                                                        break;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( k < 0 )
                                                                k = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff[ offset + k + q] = 0;
                                                } else {
                                                        if ( buff[offset+k] == 1 ) {
                                                                fieldW = k;
                                                                break;
                                                        }
                                                }
                                                k += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );
                                        break;
                                }
                                case 84:
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.bold ) {
                                                rs.indentD = text;
                                        } else {
                                                offset++;
                                                if ( readSz == 1 )
                                                        offset++;
                                                 applyAdvanceField ( rs, buff, offset, readSz );
                                                 while ( 21 != buff2Byte(buff,offset) ) {
                                                          buff[offset++] = 0;
                                                }
                                                rs.indentD = text;
                                        }
                                        break;
                                case 95: {
                                        rs.indentD = text;
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[offset+j] != 19 && j<rs.paragraphState.cells[col].length; j++ ) ;
                                        int k = 0 - j;
                                        do {
                                                if ( k >= fieldW )
                                                        break;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( k < 0 )
                                                                k = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff[ offset + k + q] = 0;
                                                }
                                                k += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );
                                        break;
                                }
                                }
                                rs.indentD = text;
                        } else { // unrecognized field sequence: blank out its contents
                            int steps = 0;
                            while ( done == 0 ) {
                                        steps++;
                                        switch ( buff[offset] & 0xff ) {
                                        case 19:
                                                offset++;
                                                fieldW++;
                                                level++;
                                                break;
                                        case 20:
                                                if ( 1 < level ) {
                                                        offset++;
                                                        fieldW++;
                                                } else {
                                                        done = 1;
                                                }
                                                break;
                                        case 21:
                                                if ( 1 < level ) {
                                                        level--;
                                                        offset++;
                                                        fieldW++;
                                                } else {
                                                        done = 1;
                                                }
                                                break;
                                        default:
                                                buff [ offset++ ] = 0;
                                                fieldW++;
                                                break;
                                        }
                                }
                         }
                }
          } catch ( Exception e ) {
                  return fieldW;
          }
            return fieldW;
       }

        static int findSectionRange( RenderContext2 rs, ObjectTable pM, int startpos, int length ) {
                  int found = 0, index = 0, i;
                  int endpos = startpos + length;

                  try {
                        rs.paragraphState.columnCount = 0;
                        while ( found == 0 && index < pM.sectionCount ) {
                                if( (pM.chunks[index].start <= startpos) &&(pM.chunks[index].end > startpos) )
                                        found = 1;
                                else
                                        index++;
                        }

                        if ( index >= pM.sectionCount )
                            index = pM.sectionCount - 1;

                        i = index;
                      found = 0;
                        while ( found == 0 && i < pM.sectionCount ) {
                                if ( (pM.chunks[i].start >= endpos) && (pM.chunks[i].end >= endpos) )
                                        found = 1;
                                else {
                                        rs.paragraphState.columnCount++;
                                        i++;
                                }
                        }
                        if ( 0 == rs.paragraphState.columnCount )
                            rs.paragraphState.columnCount = 1;
                }
                catch ( Exception e ) {
                        return -38;
                }

                return index;
          }
}
