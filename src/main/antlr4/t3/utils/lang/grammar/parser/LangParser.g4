/*
 * The shell language (JavaScript as typed in IntelliShell) as the code completion sees it. The
 * completion looks up the context at the cursor: a chain of receivers (identifier, member access,
 * method call, index access) resolves to a dotted name to complete, object and array literals,
 * spreads, comments and declarations decide whether the cursor can be completed at all.
 */
parser grammar LangParser;

options { tokenVocab = LangLexer; }

root
  : HashBangLine? statement* EOF
  ;

statement
  : comment
  | block
  | declaration SemiColon?
  | If OpenParen expression CloseParen statement (Else statement)?
  | For OpenParen (declaration | expression)? SemiColon expression? SemiColon expression? CloseParen statement
  | For OpenParen (declaration | expression) (In | Of) expression CloseParen statement
  | While OpenParen expression CloseParen statement
  | Do statement While OpenParen expression CloseParen SemiColon?
  | Return expression? SemiColon?
  | Throw expression SemiColon?
  | (Break | Continue) SemiColon?
  | Try block (Catch (OpenParen Identifier CloseParen)? block)? (Finally block)?
  | functionDeclaration
  | shellCommand SemiColon?
  | expression SemiColon?
  | SemiColon
  ;

comment
  : MultiLineComment
  | SingleLineComment
  | UnterminatedComment
  ;

block
  : OpenBrace statement* CloseBrace
  ;

declaration
  : (Var | Let | Const) variable (Comma variable)*
  ;

variable
  : Identifier (Assign expression)?
  ;

functionDeclaration
  : Async? Function Identifier OpenParen parameters? CloseParen block
  ;

parameters
  : Ellipsis? Identifier (Assign expression)? (Comma Ellipsis? Identifier (Assign expression)?)*
  ;

// use <database>, show <what>, it, exit ...
shellCommand
  : Use Identifier
  | Show Identifier
  | It
  | Exit
  | Quit
  | Help Identifier?
  ;

expression
  : receiver                                                             # chainExpression
  | Ellipsis expression                                                  # spread
  | operand                                                              # objectExpression
  | listLiteral                                                          # arrayExpression
  | literal                                                              # literalExpression
  | Async? Function Identifier? OpenParen parameters? CloseParen block    # functionExpression
  | Async? (Identifier | OpenParen parameters? CloseParen) Arrow (block | expression) # arrowFunction
  | New receiver                                                         # newExpression
  | expression (PlusPlus | MinusMinus)                                   # postfixExpression
  | (Delete | Void | Typeof | PlusPlus | MinusMinus | Plus | Minus | BitNot | Not | Await) expression # prefixExpression
  | <assoc = right> expression Power expression                          # powerExpression
  | expression (Multiply | Divide | Modulus) expression                  # multiplicativeExpression
  | expression (Plus | Minus) expression                                 # additiveExpression
  | expression (LeftShiftArithmetic | RightShiftArithmetic | RightShiftLogical) expression # shiftExpression
  | expression (LessThan | MoreThan | LessThanEquals | GreaterThanEquals | Instanceof | In) expression # relationalExpression
  | expression (Equals_ | NotEquals | IdentityEquals | IdentityNotEquals) expression # equalityExpression
  | expression BitAnd expression                                         # bitAndExpression
  | expression BitXOr expression                                         # bitXOrExpression
  | expression BitOr expression                                          # bitOrExpression
  | expression And expression                                            # logicalAndExpression
  | expression Or expression                                             # logicalOrExpression
  | expression NullCoalesce expression                                   # coalesceExpression
  | <assoc = right> expression QuestionMark expression Colon expression  # ternaryExpression
  | <assoc = right> expression (Assign | MultiplyAssign | DivideAssign | ModulusAssign | PlusAssign | MinusAssign
      | LeftShiftArithmeticAssign | RightShiftArithmeticAssign | RightShiftLogicalAssign | BitAndAssign
      | BitXorAssign | BitOrAssign | PowerAssign | NullishAssign) expression # assignmentExpression
  ;

// A chain such as db.getCollection("c").find({}).sort: each step holds the steps to its left as
// its receiver.
receiver
  : receiver Dot memberName                                              # name
  | receiver (Dot | QuestionMarkDot) Hashtag? target                     # memberAccess
  | receiver QuestionMarkDot? OpenBracket argumentList CloseBracket      # arrayAccess
  | receiver OpenBracket CloseBracket                                    # emptyName
  | receiver OpenParen argumentList? CloseParen                          # invocation
  | callee OpenParen argumentList? CloseParen                            # callArgs
  | Hashtag subject                                                      # call
  | subject                                                              # identifier
  | OpenParen expression CloseParen                                      # group
  | OpenBracket argumentList? CloseBracket                               # bracketGroup
  | This                                                                 # thisReference
  ;

// a method called on a receiver: find({...})
memberName
  : (Identifier | keyword) OpenParen argumentList? CloseParen
  ;

callee
  : subject
  ;

// a name; the words that are keywords only in some places count as names too
subject
  : Identifier
  | Of | Get | Set | As | From | Async | Static | Let | Yield | Await
  | Undefined | NaN | Infinity | Use | Show | Exit | Quit | Help | It
  ;

// the name after a dot
target
  : subject
  | reference
  ;

// names after a dot that are not identifiers
reference
  : NullLiteral
  | BooleanLiteral
  | keyword
  ;

argumentList
  : expression (Comma expression)* trailing?
  ;

// a comma after the last item, where the next one is still to be typed
trailing
  : Comma
  ;

// an object literal: { name: value, ... }
operand
  : OpenBrace (property (Comma property)* trailing?)? CloseBrace
  ;

property
  : propertyName Colon expression
  | OpenBracket expression CloseBracket Colon expression
  | propertyName OpenParen parameters? CloseParen block
  | Ellipsis expression
  | Identifier
  ;

propertyName
  : Identifier
  | keyword
  | StringLiteral
  | numericLiteral
  | NullLiteral
  | BooleanLiteral
  ;

// an array literal: [a, b, ...]
listLiteral
  : OpenBracket argumentList? CloseBracket
  ;

literal
  : NullLiteral
  | BooleanLiteral
  | StringLiteral
  | UnterminatedStringLiteral
  | RegularExpressionLiteral
  | numericLiteral
  | TemplateStringLiteral
  ;

numericLiteral
  : DecimalLiteral
  | HexIntegerLiteral
  | OctalIntegerLiteral
  | BinaryIntegerLiteral
  | BigIntLiteral
  ;

keyword
  : Break | Do | Instanceof | Typeof | Case | Else | New | Var | Catch | Finally | Return | Void
  | Continue | For | Switch | While | Debugger | Function | This | With | Default | If | Throw
  | Delete | In | Try | Class | Enum | Extends | Super | Const | Export | Import | Let | Async
  | Await | Yield | Static | Implements | Interface | Package | Private | Protected | Public | Of
  | Get | Set | As | From | Undefined | NaN | Infinity | Use | Show | Exit | Quit | Help | It
  ;
